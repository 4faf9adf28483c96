/*
 * Keeps the state of AccountRepository.buildClientParam across its suspensions.
 */
package com.dalnolor.root;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import root.ClientParam;

public final class ClientConfigContinuation extends ContinuationImpl {
    public Object result;
    /**
     * The three ClientParam fields hold values that must outlive a pause between steps.
     */
    public ClientParam param3;
    public final AccountRepository owner;
    public int label;
    public ClientParam param2;
    public ClientParam param;

    public ClientConfigContinuation(AccountRepository repository, ContinuationImpl continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // The high bit of label signals a resume, and buildClientParam is entered again with this
        // object and a null argument.
        label |= 0x80000000;
        return owner.buildClientParam(null, this);
    }
}
