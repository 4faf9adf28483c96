/*
 * Holds the paused state of another StatusErrorMapper.emit call so that it can resume after
 * suspending.
 */
package com.dalnolor.root;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StopContinuation extends ContinuationImpl {
    public Object result;
    public final StatusErrorMapper owner;
    public int label;

    public StopContinuation(StatusErrorMapper mapper, Continuation continuation) {
        super(continuation);
        owner = mapper;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // The high bit flags a resume, and emit then gets a null value with this object.
        label |= 0x80000000;
        return owner.emit(null, this);
    }
}
