/*
 * Carries the paused state of AccountRepository.loginAndSaveToken, keeping the UserToken and
 * context it needs after resuming.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import com.dalnolor.root.model.UserToken;

public final class TokenLoginContinuation extends ContinuationImpl {
    public Object result;
    public UserToken token;
    public final AccountRepository owner;
    public int label;
    public Context context;

    public TokenLoginContinuation(AccountRepository repository, Continuation continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // The high bit flags a resume. loginAndSaveToken is entered again with four null arguments
        // and this object.
        label |= 0x80000000;
        return owner.loginAndSaveToken(null, null, null, null, this);
    }
}
