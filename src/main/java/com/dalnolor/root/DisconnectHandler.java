package com.dalnolor.root;

import com.dalnolor.leaf.Continuation;
import com.dalnolor.leaf.Disposable;
import com.dalnolor.leaf.FlowCollector;
import com.dalnolor.leaf.Unit;

public final class DisconnectHandler implements FlowCollector {
    public final RootManager owner;

    public DisconnectHandler(RootManager owner2) {
        owner = owner2;
    }

    @Override
    public final Object emit(Object token, Continuation continuation) {
        // An empty token means the user is logged out.
        if (((String) token).length() == 0) {
            RootManager owner2 = owner;
            // Disconnecting is skipped when already DISCONNECTED. The cast below requires the
            // owner to be a ProxyConnector.
            if (owner2.getStatus() != Root.Status.DISCONNECTED) {
                ((ProxyConnector) owner2).leaf.disconnect();
            }
            // onLogout is optional and runs only when set.
            Disposable disposable = owner2.onLogout;
            if (disposable != null) disposable.invoke();
        }
        return Unit.INSTANCE;
    }
}
