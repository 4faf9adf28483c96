package com.dalnolor.root;

import com.dalnolor.leaf.Continuation;
import com.dalnolor.leaf.FlowCollector;
import com.dalnolor.leaf.Intrinsics;
import com.dalnolor.leaf.StatusFlow;
import com.dalnolor.leaf.Unit;

public final class StatusHandler implements FlowCollector {
    public final ProxyConnector owner;

    public StatusHandler(ProxyConnector owner2) {
        owner = owner2;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Root.Status status = (Root.Status) value;
        // A null status throws here, before any state changes.
        Intrinsics.checkNotNullParameter(status, "status");
        StatusFlow sf = owner.mutableStatus;
        // getClass() throws a NullPointerException if mutableStatus is null.
        sf.getClass();
        sf.updateState(null, status);
        return Unit.INSTANCE;
    }
}
