/*
 * Starts and stops a VPN tunnel run by a bound LeafService, and exposes status, error and
 * byte-usage flows. attach registers two result launchers, takes the lifecycle scope and binds the
 * service; onServiceConnected then stores the service and launches a collecting job. connect
 * validates the config and asks for VPN consent or notification permission when needed; otherwise
 * it calls startTunnel. startTunnel checks connectivity, puts the service in the foreground,
 * restarts its traffic monitor and launches the tunnel start. Every failure goes through fail,
 * which resets the status and launches the error delivery on the lifecycle scope.
 */
package com.dalnolor.leaf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TrafficStats;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;

import java.util.Collection;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class LeafController implements Leaf, LifecycleListener, ServiceConnection {
    public final Context context;
    public final ActivityResultRegistry launcherRegistry;
    /**
     * Starts DISCONNECTED; connect moves it to CONNECTING, and fail passes it through
     * DISCONNECTING back to DISCONNECTED.
     */
    public final MutableStateFlow<Leaf.Status> statusFlow;
    public final MutableSharedFlow<Leaf.Error> errorFlow;
    public final MutableStateFlow<Long> usageRxFlow;
    public final MutableStateFlow<Long> usageTxFlow;
    /**
     * Both launchers and scope are set only in attach, so connect and fail throw
     * UninitializedPropertyAccessException when they run before attach.
     */
    public ActivityResultLauncher vpnLauncher;
    public ActivityResultLauncher notificationLauncher;
    public CoroutineScope scope;
    public Job serviceJob;
    public LeafService service;
    /**
     * connect stores config and blacklist before any permission prompt, because startTunnel reads
     * them from these fields; startTunnel throws if they are still unset.
     */
    public String config;
    public Collection blacklist;

    public LeafController(Context context, ActivityResultRegistry registry) {
        this.context = context;
        this.launcherRegistry = registry;
        MutableStateFlow<Leaf.Status> statusFlow = StateFlowKt.MutableStateFlow(Leaf.Status.DISCONNECTED);
        this.statusFlow = statusFlow;
        // Zero replay and zero buffer: an emit suspends until every current subscriber has taken
        // the error, and an error emitted while nobody collects is not kept for later collectors.
        MutableSharedFlow<Leaf.Error> buffered = SharedFlowKt.MutableSharedFlow(0, 0, BufferOverflow.SUSPEND);
        this.errorFlow = buffered;
        MutableStateFlow<Long> usageRx = StateFlowKt.MutableStateFlow(0L);
        this.usageRxFlow = usageRx;
        MutableStateFlow<Long> usageTx = StateFlowKt.MutableStateFlow(0L);
        this.usageTxFlow = usageTx;
    }

    @Override
    public final StateFlow<Leaf.Status> getStatusFlow() {
        return this.statusFlow;
    }

    @Override
    public final SharedFlow<Leaf.Error> getErrorFlow() {
        return this.errorFlow;
    }

    @Override
    public final StateFlow<Long> getUsageRxFlow() {
        return this.usageRxFlow;
    }

    @Override
    public final StateFlow<Long> getUsageTxFlow() {
        return this.usageTxFlow;
    }

    @Override
    public final void connect(String config, Collection blacklist) {
        Intrinsics.checkNotNullParameter(config, "config");
        Intrinsics.checkNotNullParameter(blacklist, "blacklist");
        // Only a status of CONNECTED short-circuits; a second call while CONNECTING runs the whole
        // flow again.
        boolean is = Leaf.super.getStatus() == Leaf.Status.CONNECTED;
        if (is) {
            return;
        } else {
            // CONNECTING is set before the config check, so an empty config shows CONNECTING, then
            // fail drops it to DISCONNECTED and reports INVALID_CONFIG.
            this.statusFlow.setValue(Leaf.Status.CONNECTING);
            if (config.length() == 0) {
                fail(this, Leaf.Error.INVALID_CONFIG);
                return;
            }
            this.config = config;
            this.blacklist = blacklist;
            Context ctx = this.context;
            // VpnService.prepare returns a consent Intent while the user has not yet approved this
            // app as the VPN, and null once approved; only in the null case is the notification
            // permission checked.
            Intent vpnPermissionIntent = VpnService.prepare(ctx);
            if (vpnPermissionIntent != null) {
                ActivityResultLauncher launcher = this.vpnLauncher;
                if (launcher != null) {
                    // This call stops after launching the consent screen and leaves the status at
                    // CONNECTING; the same happens after the notification permission request
                    // below.
                    launcher.launch(vpnPermissionIntent);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("vpnLauncher");
                throw null;
            } else {
                boolean granted = Permissions.canPostNotifications(ctx);
                if (granted) {
                    this.startTunnel();
                } else {
                    ActivityResultLauncher launcher = this.notificationLauncher;
                    if (launcher != null) {
                        launcher.launch("android.permission.POST_NOTIFICATIONS");
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("notificationLauncher");
                        throw null;
                    }
                }
            }
        }
    }

    @Override
    public final void disconnect() {
        // Already DISCONNECTED means nothing to do; otherwise the bound service is asked to stop,
        // or VPN_SERVICE_NOT_EXISTS is reported when no service is bound.
        boolean is = Leaf.super.getStatus() == Leaf.Status.DISCONNECTED;
        if (is) {
            return;
        } else {
            LeafService current = this.service;
            if (current != null) {
                current.stop();
            } else {
                fail(this, Leaf.Error.VPN_SERVICE_NOT_EXISTS);
            }
        }
    }

    @Override
    public final void attach(LifecycleOwner owner) {
        // scope is set before bindService below, so onServiceConnected, which requires it, finds
        // it assigned.
        this.scope = LifecycleOwnerKt.getLifecycleScope(owner);
        LauncherCallback vpnCallback = new LauncherCallback(this, 0);
        ActivityResultContracts.StartActivityForResult vpnContract = new ActivityResultContracts.StartActivityForResult();
        ActivityResultRegistry registry = this.launcherRegistry;
        // Both launchers are registered under fixed keys with the owner; their LauncherCallback
        // instances differ only by the 0 or 1 passed with this controller.
        this.vpnLauncher = registry.register("vpnLauncher", owner, vpnContract, vpnCallback);
        LauncherCallback notificationCallback = new LauncherCallback(this, 1);
        this.notificationLauncher = registry.register("notificationLauncher", owner, new ActivityResultContracts.RequestPermission(), notificationCallback);
        // Reads a static of LeafService, which loads that class before binding.
        boolean active = LeafService.active;
        Context ctx = this.context;
        ctx.bindService(new Intent(ctx, LeafService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void detach(LifecycleOwner owner) {
        // Reads a static of LeafService, which loads that class before unbinding.
        boolean active = LeafService.active;
        this.context.unbindService(this);
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(service, "service");
        // The binder must be a LeafBinder; any other IBinder fails the cast with
        // ClassCastException.
        LeafService bound = ((LeafBinder) service).service;
        CoroutineScope currentScope = this.scope;
        if (currentScope != null) {
            // The collecting job runs in the scope taken in attach and is kept so that
            // onServiceDisconnected can cancel it.
            this.serviceJob = CoroutineUtils.launch(currentScope, null, new CollectBlock(bound, this, null, 1), 3);
            this.service = bound;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("scope");
            throw null;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Intrinsics.checkNotNullParameter(name, "name");
        // Cancelling the job and dropping the service means later disconnect or startTunnel calls
        // report VPN_SERVICE_NOT_EXISTS until the service connects again.
        Job job = this.serviceJob;
        if (job != null) {
            job.cancel(null);
        }

        this.serviceJob = null;
        this.service = null;
    }

    /**
     * Sets DISCONNECTING and DISCONNECTED back to back; StateFlow keeps only the latest value, so
     * a slow collector may see DISCONNECTED alone.
     */
    public static void fail(LeafController leafController, Leaf.Error error) {
        MutableStateFlow<Leaf.Status> status = leafController.statusFlow;
        status.setValue(Leaf.Status.DISCONNECTING);
        status.setValue(Leaf.Status.DISCONNECTED);

        CoroutineScope scope = leafController.scope;
        if (scope == null) {
            Intrinsics.throwUninitializedPropertyAccessException("scope");
            throw null;
        }
        // The error is handed to a coroutine on scope rather than emitted here, since this method
        // does not suspend; it throws when attach has not yet set scope.
        CoroutineUtils.launch(scope, null, new EmitErrorBlock(leafController, error, null), 3);
    }

    public final void startTunnel() {
        // A null active network, null capabilities, or capabilities with none of the Wi-Fi,
        // cellular, Ethernet or Bluetooth transports all end in NO_INTERNET.
        Object systemService = this.context.getSystemService(ConnectivityManager.class);
        Intrinsics.checkNotNullExpressionValue(systemService, "getSystemService(...)");
        ConnectivityManager manager = (ConnectivityManager) systemService;
        Network activeNetwork = manager.getActiveNetwork();
        if (activeNetwork != null) {
            NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities != null
                    && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))) {
                // With a bound service, config and blacklist must already be stored and the
                // service's notificationHelper initialized; otherwise
                // UninitializedPropertyAccessException is thrown.
                LeafService current = this.service;
                if (current != null) {
                    String config = this.config;
                    if (config == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("config");
                        throw null;
                    }
                    Collection blacklist = this.blacklist;
                    if (blacklist == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("blacklist");
                        throw null;
                    }
                    NotificationHelper notificationHelper = current.notificationHelper;
                    if (notificationHelper == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("notificationHelper");
                        throw null;
                    }
                    NotificationCompat.Builder builder = notificationHelper.builder;
                    // From API 34 the foreground start goes through ForegroundCompat; earlier
                    // versions call startForeground directly with id 2222, and both paths use the
                    // same built notification.
                    if (Build.VERSION.SDK_INT >= 34) {
                        ForegroundCompat.startForeground(current, builder.build());
                    } else {
                        current.startForeground(2222, builder.build());
                    }
                    TrafficMonitor monitor = current.trafficMonitor;
                    if (monitor != null) {
                        // Baseline byte counters for this app's uid.
                        monitor.startRxBytes = TrafficStats.getUidRxBytes(android.os.Process.myUid());
                        monitor.startTxBytes = TrafficStats.getUidTxBytes(android.os.Process.myUid());
                        // Any earlier monitor job is cancelled and replaced, so the monitor holds
                        // only the job of the newly launched loop on the IO dispatcher.
                        Job job = monitor.job;
                        if (job != null) {
                            job.cancel(null);
                        }
                        monitor.job = null;
                        monitor.job = CoroutineUtils.launch(monitor.scope, Dispatchers.getIO(), new TrafficMonitorLoop(monitor), 2);
                    }
                    // The tunnel start is launched last, in the service's scope, after the
                    // foreground notification and the monitor restart.
                    CoroutineUtils.launch(current.scope, null, new StartTunnelBlock(current, blacklist, config, null), 3);
                    return;
                }
                fail(this, Leaf.Error.VPN_SERVICE_NOT_EXISTS);
                return;
            }
        }
        fail(this, Leaf.Error.NO_INTERNET);
    }
}
