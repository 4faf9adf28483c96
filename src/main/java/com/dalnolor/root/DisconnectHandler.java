/*
 * Watches a flow of token strings and reacts to an empty one as a logout. It stops the Leaf
 * connection unless the status is already DISCONNECTED, then runs the owner's onLogout callback if
 * one is set.
 */
package com.dalnolor.root;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;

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
            if (owner2.getStatus() != Root.Status.DISCONNECTED) {
                ((ProxyConnector) owner2).getLeaf().disconnect();
            }
            Function0 disposable = owner2.getOnLogout();
            if (disposable != null) disposable.invoke();
        }
        return Unit.INSTANCE;
    }
}
