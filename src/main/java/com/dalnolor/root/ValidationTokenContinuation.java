/*
 * Carries the state of AccountRepository.sendValidationTokenRequest across suspensions: email,
 * phone, password, context and up to three RequestValidationTokenParam values.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import root.RequestValidationTokenParam;

public final class ValidationTokenContinuation extends ContinuationImpl {
    public Object result;
    public final AccountRepository owner;
    public String email;
    public int label;
    public String phone;
    public RequestValidationTokenParam param3;
    public RequestValidationTokenParam param2;
    public RequestValidationTokenParam param;
    public Context context;
    public String password;

    public ValidationTokenContinuation(AccountRepository repository, ContinuationImpl continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // Setting bit 31 flags a resume and keeps the step in the low bits.
        // sendValidationTokenRequest then receives four null arguments and this object.
        label |= 0x80000000;
        return owner.sendValidationTokenRequest(null, null, null, null, this);
    }
}
