/*
 * Holds the paused state of AccountRepository.verifySessionToken so that the call can continue
 * after it suspends.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AccountContinuation extends ContinuationImpl {
    public Object result;
    public final AccountRepository owner;
    public int label;
    /**
     * Context the method needs again after it resumes.
     */
    public Context context;

    public AccountContinuation(AccountRepository repository, Continuation continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // Setting bit 31 marks a resume and keeps the lower bits: a label of 1 becomes 0x80000001.
        label |= 0x80000000;
        return owner.verifySessionToken(null, this);
    }
}
