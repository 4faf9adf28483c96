package com.dalnolor.root;

import com.dalnolor.leaf.Continuation;
import com.dalnolor.leaf.CoroutineSingletons;
import com.dalnolor.leaf.FlowCollector;
import com.dalnolor.leaf.Unit;

public final class ErrorHandler implements FlowCollector {
    public final ProxyConnector owner;

    public ErrorHandler(ProxyConnector owner2) {
        owner = owner2;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Root.Error error = (Root.Error) value;
        // notifyError's own result is discarded unless it signals suspension.
        Object result = owner.notifyError(error, continuation);
        // COROUTINE_SUSPENDED must be passed up unchanged so the caller suspends too.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
