/*
 * Resumes readDecryptedValue: it records the awaited value in result, sets bit 31 of stateBits and
 * calls the function again with itself.
 */
package com.dalnolor.root.storage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadDecryptedValueContinuation extends ContinuationImpl {
    public Object result;
    /**
     * E.g. a stateBits of 2 reads -2147483646 after the OR in invokeSuspend.
     */
    public int stateBits;

    public ReadDecryptedValueContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit is set before re-entering readDecryptedValue; lower bits stay.
        this.stateBits |= Integer.MIN_VALUE;
        return RootStorageKt.readDecryptedValue(null, null, this);
    }
}
