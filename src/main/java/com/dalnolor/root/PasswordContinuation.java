/*
 * Holds the paused state of AccountRepository.deleteAccount. It keeps the password, email, phone,
 * code, nickname and context across a suspension.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PasswordContinuation extends ContinuationImpl {
    public Object result;
    public String password;
    public final AccountRepository owner;
    public String email;
    public int label;
    public String phone;
    public String code;
    public String nickname;
    public Context context;

    public PasswordContinuation(AccountRepository repository, Continuation continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // Bit 31 flags a resume, so deleteAccount is entered again with four null arguments and
        // this object.
        label |= 0x80000000;
        return owner.deleteAccount(null, null, null, null, this);
    }
}
