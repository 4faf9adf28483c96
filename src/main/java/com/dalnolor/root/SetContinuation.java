/*
 * Keeps the paused state of the static RootManager.findInstalledBlacklisted, including a Set that
 * is kept across a suspension.
 */
package com.dalnolor.root;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Set;

public final class SetContinuation extends ContinuationImpl {
    public Set items;
    public Object result;
    public final RootManager owner;
    public int label;

    public SetContinuation(RootManager manager, ContinuationImpl continuation) {
        super(continuation);
        owner = manager;
    }

    @Override
    public final Object invokeSuspend(Object res) {
        result = res;
        // Setting bit 31 flags a resume before the static method receives the owner and this
        // object.
        label |= 0x80000000;
        return RootManager.findInstalledBlacklisted(owner, this);
    }
}
