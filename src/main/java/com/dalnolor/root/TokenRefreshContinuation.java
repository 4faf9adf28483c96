/*
 * Holds the paused state of AccountRepository.createAccount2, keeping a UserToken and the context
 * across a suspension.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import com.dalnolor.root.model.UserToken;

public final class TokenRefreshContinuation extends ContinuationImpl {
    public Object result;
    public UserToken token;
    public final AccountRepository owner;
    public int label;
    public Context context;

    public TokenRefreshContinuation(AccountRepository repository, Continuation continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // Bit 31 marks a resume on top of the step number, and createAccount2 then receives five
        // null arguments and this object.
        label |= 0x80000000;
        return owner.createAccount2(null, null, null, null, null, this);
    }
}
