/*
 * Keeps the paused state of the static RootManager.fetchConfig, including a shared Ref.ObjectRef
 * and an input value across a suspension.
 */
package com.dalnolor.root;

import kotlin.jvm.internal.Ref;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateContinuation extends ContinuationImpl {
    public Ref.ObjectRef state;
    public Object input;
    public Object result;
    public final RootManager owner;
    public int label;

    public StateContinuation(RootManager manager, ContinuationImpl continuation) {
        super(continuation);
        owner = manager;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // Bit 31 marks a resume while the lower bits keep the step. fetchConfig then gets the
        // owner and this object.
        label |= 0x80000000;
        return RootManager.fetchConfig(owner, this);
    }
}
