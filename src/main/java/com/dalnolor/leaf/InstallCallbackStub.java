/*
 * A binder stub that attaches itself under the app-update service callback interface descriptor.
 * It keeps the update service, which is stored in both owner and updateManager, along with a
 * TaskCompletionSource. Its logger is tagged OnRequestInstallCallback.
 */
package com.dalnolor.leaf;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class InstallCallbackStub extends BinderStub {

    public final TagLogger logger = new TagLogger("OnRequestInstallCallback");

    public final UpdateService owner;
    public final UpdateService updateManager;
    public final TaskCompletionSource completionHandler;

    public InstallCallbackStub(UpdateService updateManager, TaskCompletionSource completionHandler, String packageName) {
        this.updateManager = updateManager;
        this.completionHandler = completionHandler;
        this.owner = updateManager;
        this.attachInterface(this, "com.google.android.play.core.appupdate.protocol.IAppUpdateServiceCallback");
    }
}
