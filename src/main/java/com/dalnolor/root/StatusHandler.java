/*
 * Copies each Root.Status from a flow into the owner's mutableStatus state flow.
 */
package com.dalnolor.root;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlin.Unit;

public final class StatusHandler implements FlowCollector {
    public final ProxyConnector owner;

    public StatusHandler(ProxyConnector owner2) {
        owner = owner2;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Root.Status status = (Root.Status) value;
        // A null status throws here, naming the status parameter.
        Intrinsics.checkNotNullParameter(status, "status");
        MutableStateFlow sf = owner.mutableStatus;
        // getClass throws if the mutableStatus field is null, before setValue is reached.
        sf.getClass();
        // A MutableStateFlow conflates by equality, so setting a status equal to the current one
        // emits nothing new.
        sf.setValue(status);
        return Unit.INSTANCE;
    }
}
