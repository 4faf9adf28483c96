/*
 * Holds the paused state of AccountRepository.requestValidationToken2, keeping phone, email and
 * context across a suspension.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ValidationContinuation extends ContinuationImpl {
    public Object result;
    /**
     * This reassignable repository reference is separate from the final owner2 that receives the
     * resume.
     */
    public AccountRepository owner;
    public final AccountRepository owner2;
    public int label;
    public String phone;
    public Context context;
    public String email;

    public ValidationContinuation(AccountRepository repository, Continuation continuation) {
        super(continuation);
        owner2 = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // The high bit marks a resume before requestValidationToken2 gets three null arguments and
        // this object.
        label |= 0x80000000;
        return owner2.requestValidationToken2(null, null, null, this);
    }
}
