/*
 * Keeps one VPN run's state in a service. It holds a main-thread scope for its coroutines, a
 * status flow that replays the last state to a new collector, an error flow, the foreground
 * notification and an optional traffic monitor. The engine always runs under RUNTIME_ID, so reset
 * and runEngine's watcher address the same runtime. stop runs on revoke and on destroy. The
 * builder values in the companion are read only in onCreate, so they must be set before the
 * service is first created.
 */
package com.dalnolor.leaf

import android.content.Intent
import android.os.IBinder
import android.net.VpnService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import leaf.LeafEngine

/**
 * The VPN service: LeafController binds it, StartVpnCoroutine builds its TUN and StartLeafCoroutine
 * runs the leaf engine in it. Its status and errors reach the controller through CollectBlock.
 */
class LeafService : VpnService() {
    /**
     * SupervisorJob lets one failing child leave the others running; onDestroy cancels the whole
     * scope.
     */
    @JvmField val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /** Every status change, in order (a StateFlow would merge DISCONNECTING into DISCONNECTED). */
    val status = MutableSharedFlow<Leaf.Status>(replay = 1, extraBufferCapacity = 16)
    /**
     * It has no replay and no buffer, so an error emitted while nothing collects is lost, and emit
     * suspends until each collector has taken it.
     */
    val errors = MutableSharedFlow<Leaf.Error>()
    lateinit var notificationHelper: NotificationHelper
    /**
     * Stays null unless dataMonitorEnabled was true when onCreate ran.
     */
    @JvmField var trafficMonitor: TrafficMonitor? = null
    /** The engine's job, launched by StartVpnCoroutine. */
    var job: Job? = null

    override fun onCreate() {
        super.onCreate()
        // Shared by the whole process: it is true from onCreate until the end of onDestroy.
        active = true
        notificationHelper = NotificationHelper(this, notificationTitle, notificationIcon)
        if (dataMonitorEnabled) trafficMonitor = TrafficMonitor(scope)
    }

    // The system binds with SERVICE_INTERFACE; LeafController binds without an action.
    override fun onBind(intent: Intent): IBinder? =
        if (intent.action == SERVICE_INTERFACE) super.onBind(intent) else LeafBinder(this)

    /**
     * The system calls onRevoke when the VPN permission is withdrawn, for example when another VPN
     * starts.
     */
    override fun onRevoke() = stop()

    override fun onDestroy() {
        // stop runs first so that DISCONNECTED is emitted before teardown. Cancelling the scope
        // then ends every coroutine launched on it, including a still-polling runEngine watcher.
        stop()
        scope.cancel()
        active = false
        super.onDestroy()
    }

    /** Shuts the engine and the traffic monitor down, leaves the foreground and reports DISCONNECTED. */
    fun stop() {
        // tryEmit never suspends, which stop needs because onRevoke and onDestroy are not suspend
        // functions.
        status.tryEmit(Leaf.Status.DISCONNECTING)
        reset(this)
        // Only the monitor's job is cancelled and cleared; the monitor object stays for a later
        // run.
        trafficMonitor?.let { it.job?.cancel(); it.job = null }
        // STOP_FOREGROUND_REMOVE also takes the notification away.
        stopForeground(STOP_FOREGROUND_REMOVE)
        status.tryEmit(Leaf.Status.DISCONNECTED)
    }

    companion object {
        /**
         * Every run uses the same id, so reset shuts down whatever runtime the last runEngine
         * started.
         */
        private const val RUNTIME_ID = 1
        @JvmField var active = false
        // Set by Leaf.Builder.build, read when the service is created.
        @JvmField var notificationTitle = ""
        @JvmField var notificationIcon = 0
        @JvmField var dataMonitorEnabled = false

        /** Ends a previous run: the engine is shut down and its job cancelled. */
        fun reset(service: LeafService) {
            // The engine is shut down before its job is cancelled, because cancelling a coroutine
            // does not interrupt the blocking runWithConfigString; the engine call has to return
            // by itself.
            LeafEngine.shutdown(RUNTIME_ID)
            service.job?.cancel()
            service.job = null
        }

        /**
         * Runs the engine with the config until it is shut down and returns its result (0 OK).
         * CONNECTED is reported once the engine runs.
         */
        suspend fun runEngine(service: LeafService, config: String): Int {
            // The caller's job, read here because the watcher is launched on the service scope
            // rather than as its child. The watcher therefore outlives that job's cancellation and
            // can see it. A context without a job counts as active.
            val run = currentCoroutineContext()[Job]
            val watcher = service.scope.launch(Dispatchers.IO) {
                // Polls every 20 ms; if the engine never comes up, the cancel after
                // runWithConfigString returns stops this loop.
                while (!LeafEngine.isRunning(RUNTIME_ID)) delay(20)
                // A stop that came before the engine was up found nothing to shut down.
                if (run?.isActive == false) LeafEngine.shutdown(RUNTIME_ID) else service.status.emit(Leaf.Status.CONNECTED)
            }
            // Blocks the calling thread until the engine stops. also cancels the watcher whatever
            // the result, so if the engine returns without ever running, CONNECTED is never
            // emitted.
            return LeafEngine.runWithConfigString(RUNTIME_ID, config).also { watcher.cancel() }
        }
    }
}
