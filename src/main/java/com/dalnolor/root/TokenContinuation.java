/*
 * Keeps the paused state of AccountRepository.parseSessionToken, holding a UserToken and the
 * context across a suspension.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import com.dalnolor.root.model.UserToken;

public final class TokenContinuation extends ContinuationImpl {
    public Object result;
    public UserToken token;
    public final AccountRepository owner;
    public int label;
    public Context context;

    public TokenContinuation(AccountRepository repository, ContinuationImpl continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // Setting bit 31 marks a resume and keeps the step in the lower bits. parseSessionToken
        // then gets two null arguments and this object.
        label |= 0x80000000;
        return owner.parseSessionToken(null, null, this);
    }
}
