/*
 * Resumes getOrCreateClientId, which can suspend twice: once while reading the stored id and once
 * while saving a new one.
 */
package com.dalnolor.root.storage;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetOrCreateClientIdContinuation extends ContinuationImpl {
    /**
     * context and stringValue are fields so they are kept across suspension of
     * getOrCreateClientId.
     */
    public Context context;
    public String stringValue;
    public Object result;
    public int stateBits;

    public GetOrCreateClientIdContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // E.g. state 1 becomes -2147483647: bit 31 is set and the lower bits still read 1.
        this.stateBits |= Integer.MIN_VALUE;
        return ClientStorageKt.getOrCreateClientId(null, this);
    }
}
