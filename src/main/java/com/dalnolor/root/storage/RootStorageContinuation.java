/*
 * Holds the suspended state of a StatusErrorMapper.emit call: invokeSuspend stores the resumed
 * value in result, sets the top bit of stateBits, and calls emit again with this same
 * continuation.
 */
package com.dalnolor.root.storage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import com.dalnolor.root.StatusErrorMapper;

public final class RootStorageContinuation extends ContinuationImpl {
    public Object result;
    public int stateBits;
    public final StatusErrorMapper mapper;

    public RootStorageContinuation(StatusErrorMapper statusErrorMapper, Continuation continuation) {
        super(continuation);
        this.mapper = statusErrorMapper;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit is set; lower bits stay before re-entering emit.
        this.stateBits |= Integer.MIN_VALUE;
        return this.mapper.emit(null, this);
    }
}
