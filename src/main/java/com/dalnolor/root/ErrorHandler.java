/*
 * Passes each Root.Error from a flow to ProxyConnector.notifyError.
 */
package com.dalnolor.root;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;

public final class ErrorHandler implements FlowCollector {
    public final ProxyConnector owner;

    public ErrorHandler(ProxyConnector owner2) {
        owner = owner2;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Root.Error error = (Root.Error) value;
        Object result = owner.notifyError(error, continuation);
        // If notifyError suspends, its COROUTINE_SUSPENDED marker goes back up so the collector
        // waits. Any other result becomes Unit.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
