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

/**
 * Connects the UI to LeafService. attach binds the service and detach unbinds it. connect sets
 * status to CONNECTING, then either starts the tunnel, waits on a permission launcher, or calls
 * fail.
 */
public final class LeafController implements Leaf, LifecycleListener, ServiceConnection {
    public final Context context;
    public final LauncherRegistry launcherRegistry;
    public final StatusFlow statusFlow;
    public final StatusFlow status;
    public final ErrorHandler errorFlow;
    public final ErrorHandler errors;
    public final StatusFlow usageRxFlow;
    public final StatusFlow usageRx;
    public final StatusFlow usageTxFlow;
    public final StatusFlow usageTx;
    public Launcher vpnLauncher;
    public Launcher notificationLauncher;
    public CoroutineScope2 scope;
    public LaunchedJob serviceJob;
    public LeafService service;
    public String config;
    public Collection blacklist;

    public LeafController(Context context, LauncherRegistry registry) {
        this.context = context;
        this.launcherRegistry = registry;
        StatusFlow statusFlow = StateFlows.create(Leaf.Status.DISCONNECTED);
        // Both fields hold the same flow object, so setValue on status is what statusFlow readers
        // see. The same holds for the error and usage pairs.
        this.status = statusFlow;
        this.statusFlow = statusFlow;
        ErrorHandler buffered = TextBlockKt.create(7);
        this.errors = buffered;
        this.errorFlow = buffered;
        StatusFlow usageRx = StateFlows.create("");
        this.usageRx = usageRx;
        this.usageRxFlow = usageRx;
        StatusFlow usageTx = StateFlows.create("");
        this.usageTx = usageTx;
        this.usageTxFlow = usageTx;
    }

    @Override
    public final ObservableValue getStatusFlow() {
        return this.statusFlow;
    }

    @Override
    public final EventStream getErrorFlow() {
        return this.errorFlow;
    }

    @Override
    public final ObservableValue getUsageRxFlow() {
        return this.usageRxFlow;
    }

    @Override
    public final ObservableValue getUsageTxFlow() {
        return this.usageTxFlow;
    }

    @Override
    public final void connect(String config, Collection blacklist) {
        Checks.checkParameter(config, "config");
        Checks.checkParameter(blacklist, "blacklist");
        // connect is ignored only while CONNECTED. From any other state, CONNECTING included, the
        // sequence runs again.
        boolean is = Leaf.super.getStatus() == Leaf.Status.CONNECTED;
        if (is) {
            return;
        } else {
            // CONNECTING is set before the config check, so an empty config still goes CONNECTING,
            // DISCONNECTING, DISCONNECTED.
            this.status.setValue(Leaf.Status.CONNECTING);
            if (config.length() == 0) {
                fail(this, Leaf.Error.INVALID_CONFIG);
                return;
            }
            // Kept for startTunnel, which throws if either is unset.
            this.config = config;
            this.blacklist = blacklist;
            Context ctx = this.context;
            // VpnService.prepare returns an Intent while user consent is still needed and null
            // once it is granted. While consent is pending, status stays CONNECTING.
            Intent vpnPermissionIntent = VpnService.prepare(ctx);
            if (vpnPermissionIntent != null) {
                Launcher launcher = this.vpnLauncher;
                if (launcher != null) {
                    launcher.launch(vpnPermissionIntent);
                    return;
                }
                // The launchers exist only after attach, so connect before attach throws here.
                Checks.throwUninitialized("vpnLauncher");
                throw null;
            } else {
                boolean granted = Permissions.canPostNotifications(ctx);
                if (granted) {
                    this.startTunnel();
                } else {
                    Launcher launcher = this.notificationLauncher;
                    if (launcher != null) {
                        launcher.launch("android.permission.POST_NOTIFICATIONS");
                    } else {
                        Checks.throwUninitialized("notificationLauncher");
                        throw null;
                    }
                }
            }
        }
    }

    @Override
    public final void disconnect() {
        // Disconnecting from DISCONNECTED does nothing. Otherwise the bound service stops itself.
        // Without one, status is reset through fail.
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
    public final void attach(LifecycleHost owner) {
        // scope is set here and is read by fail and onServiceConnected, which throw if attach has
        // not run.
        this.scope = LifecycleScope.of(owner);
        LauncherCallback vpnCallback = new LauncherCallback(this, 0);
        ResultContract vpnContract = new ResultContract(2);
        LauncherRegistry registry = this.launcherRegistry;
        this.vpnLauncher = registry.register("vpnLauncher", owner, vpnContract, vpnCallback);
        LauncherCallback notificationCallback = new LauncherCallback(this, 1);
        this.notificationLauncher = registry.register("notificationLauncher", owner, new ResultContract(1), notificationCallback);
        // Reads a static of LeafService, which loads that class before binding.
        boolean active = LeafService.active;
        Context ctx = this.context;
        // BIND_AUTO_CREATE creates the service if needed. The binder arrives later in
        // onServiceConnected, so service is null until then.
        ctx.bindService(new Intent(ctx, LeafService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public final void detach(LifecycleHost owner) {
        // Reads a static of LeafService, which loads that class before unbinding.
        boolean active = LeafService.active;
        this.context.unbindService(this);
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Checks.checkParameter(name, "name");
        Checks.checkParameter(service, "service");
        // The cast throws ClassCastException for any binder that is not a LeafBinder.
        LeafService bound = ((LeafBinder) service).service;
        CoroutineScope2 currentScope = this.scope;
        if (currentScope != null) {
            // The job is kept so onServiceDisconnected can cancel it. service is set only after
            // the job is launched.
            this.serviceJob = CoroutineUtils.launch(currentScope, null, new CollectBlock(bound, this, null, 1), 3);
            this.service = bound;
        } else {
            Checks.throwUninitialized("scope");
            throw null;
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Checks.checkParameter(name, "name");
        // Android calls this when the service's connection is lost, not on unbindService. After
        // it, disconnect reports VPN_SERVICE_NOT_EXISTS.
        Cancellable job = this.serviceJob;
        if (job != null) {
            job.cancel(null);
        }

        this.serviceJob = null;
        this.service = null;
    }

    /**
     * Sets DISCONNECTING then DISCONNECTED, then emits the error on scope without waiting. Throws
     * if attach never set scope.
     */
    public static void fail(LeafController leafController, Leaf.Error error) {
        StatusFlow status = leafController.status;
        status.setValue(Leaf.Status.DISCONNECTING);
        status.setValue(Leaf.Status.DISCONNECTED);

        CoroutineScope2 scope = leafController.scope;
        if (scope == null) {
            Checks.throwUninitialized("scope");
            throw null;
        }
        CoroutineUtils.launch(scope, null, new EmitErrorBlock(leafController, error, null), 3);
    }

    public final void startTunnel() {
        // Only an active network with Wi-Fi, cellular, Ethernet or Bluetooth transport is
        // accepted. A null network or null capabilities also leads to NO_INTERNET.
        Object systemService = this.context.getSystemService(ConnectivityManager.class);
        Checks.checkValue(systemService, "getSystemService(...)");
        ConnectivityManager manager = (ConnectivityManager) systemService;
        Network activeNetwork = manager.getActiveNetwork();
        if (activeNetwork != null) {
            NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(activeNetwork);
            if (networkCapabilities != null
                    && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))) {
                LeafService current = this.service;
                if (current != null) {
                    String config = this.config;
                    if (config == null) {
                        Checks.throwUninitialized("config");
                        throw null;
                    }
                    Collection blacklist = this.blacklist;
                    if (blacklist == null) {
                        Checks.throwUninitialized("blacklist");
                        throw null;
                    }
                    NotificationHelper notificationHelper = current.notificationHelper;
                    if (notificationHelper == null) {
                        Checks.throwUninitialized("notificationHelper");
                        throw null;
                    }
                    NotificationBuilder builder = (NotificationBuilder) notificationHelper.builder;
                    // From API 34 startForeground goes through ForegroundCompat. Below that,
                    // notification id 2222 is passed directly.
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
                        // Any previous monitor job is cancelled first, so one monitor never runs
                        // two jobs.
                        Cancellable job = monitor.job;
                        if (job != null) {
                            job.cancel(null);
                        }
                        monitor.job = null;
                        ServiceScope monitorScope = monitor.scope;
                        DispatcherProvider dispatchers = DefaultDispatchers.instance;
                        monitor.job = CoroutineUtils.launch(monitorScope, BackgroundDispatcher.instance, new SuspendTask(monitor, null, 7), 2);
                    }
                    // The tunnel starts asynchronously on the service's scope. startTunnel returns
                    // before it finishes and does not change status itself.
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
