/*
 * Carries the paused state of AccountRepository.checkSession, keeping the token, the ClientParam
 * it built and the context across a suspension.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import root.ClientParam;

public final class ClientParamContinuation extends ContinuationImpl {
    public Object result;
    public final AccountRepository owner;
    public String token;
    public int label;
    public ClientParam param;
    public Context context;

    public ClientParamContinuation(AccountRepository repository, ContinuationImpl continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // Bit 31 flags a resume while the lower bits still name the step; checkSession then
        // receives this object with two null arguments.
        label |= 0x80000000;
        return owner.checkSession(null, null, this);
    }
}
