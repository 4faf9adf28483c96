/*
 * Keeps the paused state of Root.Companion.getBlacklist so that it can continue where it
 * suspended.
 */
package com.dalnolor.root;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class BlacklistContinuation extends ContinuationImpl {
    public Object result;
    public final Root.Companion owner;
    public int label;

    public BlacklistContinuation(Root.Companion companion, Continuation continuation) {
        super(continuation);
        owner = companion;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // OR-ing in the high bit flags a resume before getBlacklist gets this object back with a
        // null argument.
        label |= 0x80000000;
        return owner.getBlacklist(null, this);
    }
}
