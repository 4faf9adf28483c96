/*
 * Resumes getSessionToken by storing the awaited value, marking the state and calling the function
 * again with itself.
 */
package com.dalnolor.root.storage;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetSessionTokenContinuation extends ContinuationImpl {
    public Object result;
    public int stateBits;

    public GetSessionTokenContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit is set before re-entering getSessionToken; lower bits stay.
        this.stateBits |= Integer.MIN_VALUE;
        // The null context is never read: getSessionToken uses it only before readEncryptedValue
        // suspends.
        return ClientStorageKt.getSessionToken(null, this);
    }
}
