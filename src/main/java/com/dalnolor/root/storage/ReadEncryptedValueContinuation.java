/*
 * Resumes readEncryptedValue: it records the awaited value, sets bit 31 of stateBits and calls the
 * function again with itself and two null arguments.
 */
package com.dalnolor.root.storage;

import androidx.datastore.preferences.core.Preferences;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadEncryptedValueContinuation extends ContinuationImpl {
    /**
     * Unlike in the other continuations, the preference key is kept here as a field, so it
     * outlives the suspension.
     */
    public Preferences.Key key;
    public Object result;
    public int stateBits;

    public ReadEncryptedValueContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit is set, so the lower state bits survive re-entering readEncryptedValue.
        this.stateBits |= Integer.MIN_VALUE;
        return RootStorageKt.readEncryptedValue(null, null, this);
    }
}
