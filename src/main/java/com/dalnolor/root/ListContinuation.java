/*
 * Keeps the paused state of AccountRepository.report: the list of items, the token and the context
 * it needs after resuming.
 */
package com.dalnolor.root;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

public final class ListContinuation extends ContinuationImpl {
    public Object result;
    public final AccountRepository owner;
    public int label;
    public List items;
    public String token;
    public Context context;

    public ListContinuation(AccountRepository repository, Continuation continuation) {
        super(continuation);
        owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // Setting bit 31 marks a resume, and report then receives this object with two null
        // arguments.
        label |= 0x80000000;
        return owner.report(null, null, this);
    }
}
