/*
 * Resumes getDisallowedPackageNames: it stores the awaited value, marks the state and calls the
 * function again with itself.
 */
package com.dalnolor.root.storage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetDisallowedPackageNamesContinuation extends ContinuationImpl {
    public Object result;
    public int stateBits;

    public GetDisallowedPackageNamesContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit is set before re-entering getDisallowedPackageNames; lower bits stay.
        this.stateBits |= Integer.MIN_VALUE;
        // The null context is never read: the function uses context only before
        // readEncryptedValue, its one suspension point.
        return ClientStorageKt.getDisallowedPackageNames(null, this);
    }
}
