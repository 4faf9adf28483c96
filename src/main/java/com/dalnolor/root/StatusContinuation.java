/*
 * Carries the state of AccountRepository.updateAccount2 while it is suspended: password, phone,
 * token, email, code and context.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StatusContinuation extends ContinuationImpl {
    public Object result;
    public final AccountRepository owner;
    public String password;
    /**
     * A second AccountRepository reference is kept apart from the final owner. Unlike owner, it
     * can be reassigned.
     */
    public AccountRepository owner2;
    public String phone;
    public String token;
    public String email;
    public Context context;
    public int label;
    public String code;

    public StatusContinuation(AccountRepository repository, Continuation continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // The OR sets the resume flag without disturbing the step number, then updateAccount2 is
        // entered again with six null arguments.
        label |= 0x80000000;
        return owner.updateAccount2(null, null, null, null, null, null, this);
    }
}
