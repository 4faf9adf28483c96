/*
 * Component base whose runCheck gets the host's delegate component, verifies it through
 * ComponentHost.checkInitialized and then calls its check.
 */
package com.dalnolor.leaf;

public abstract class LeafStepBase extends ComponentBase {
    @Override
    public final void runCheck() {
        Component delegate = ((ComponentHost) this.host).delegate;
        ComponentHost.checkInitialized(delegate);
        delegate.check();
    }

    public LeafStepBase(ComponentHost args) {
        super(args);
    }
}
