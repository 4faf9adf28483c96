/*
 * Keeps the state of AccountRepository.sendCreateAccount while it is suspended. It holds the
 * email, phone, password, code and context, plus three CreateAccountParam values built along the
 * way.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import root.CreateAccountParam;

public final class CreateAccountContinuation extends ContinuationImpl {
    public Object result;
    public String password;
    public final AccountRepository owner;
    public String email;
    public int label;
    public String phone;
    public String code;
    public CreateAccountParam param;
    public Context context;
    public CreateAccountParam param2;
    public CreateAccountParam param3;

    public CreateAccountContinuation(AccountRepository repository, ContinuationImpl continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // Setting bit 31 turns, for example, label 2 into 0x80000002, a resume flag on top of the
        // step number. sendCreateAccount then gets five null arguments and this object.
        label |= 0x80000000;
        return owner.sendCreateAccount(null, null, null, null, null, this);
    }
}
