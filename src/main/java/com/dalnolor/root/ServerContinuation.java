/*
 * Keeps the paused state of AccountRepository.getConfig2: its label and the result it resumes
 * with.
 */
package com.dalnolor.root;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ServerContinuation extends ContinuationImpl {
    public Object result;
    public final AccountRepository owner;
    public int label;

    public ServerContinuation(AccountRepository repository, ContinuationImpl continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // The high bit marks a resume. getConfig2 then gets this object with two null arguments.
        label |= 0x80000000;
        return owner.getConfig2(null, null, this);
    }
}
