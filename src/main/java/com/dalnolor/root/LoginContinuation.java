/*
 * Carries the state of AccountRepository.login2 across suspensions: email, phone, password,
 * context and up to three LoginParam values.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import root.LoginParam;

public final class LoginContinuation extends ContinuationImpl {
    public Object result;
    public final AccountRepository owner;
    public String email;
    public int label;
    public String phone;
    public LoginParam param3;
    public LoginParam param2;
    public LoginParam param;
    public Context context;
    public String password;

    public LoginContinuation(AccountRepository repository, ContinuationImpl continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // The OR keeps the step number in the low bits and adds the resume flag in bit 31. login2
        // is then called with four null arguments and this object.
        label |= 0x80000000;
        return owner.login2(null, null, null, null, this);
    }
}
