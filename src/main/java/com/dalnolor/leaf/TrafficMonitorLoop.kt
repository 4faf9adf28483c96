/*
 * Reads this app's uid-wide counters from TrafficStats and writes the differences into the
 * monitor's flows until the scope stops being active.
 */
package com.dalnolor.leaf

import android.net.TrafficStats
import android.os.Process
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** The traffic monitor's loop: publishes the usage since the baselines once a second. */
class TrafficMonitorLoop(private val monitor: TrafficMonitor) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            // E.g. a uid total of 5000 bytes over a baseline of 1200 publishes 3800.
            monitor.rx.value = TrafficStats.getUidRxBytes(Process.myUid()) - monitor.startRxBytes
            monitor.tx.value = TrafficStats.getUidTxBytes(Process.myUid()) - monitor.startTxBytes
            delay(1000)
        }
    }
}
