package com.dalnolor.leaf

import android.net.TrafficStats
import android.os.Process
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** The traffic monitor's loop: publishes the usage since the baselines once a second. */
class SuspendTask(private val monitor: TrafficMonitor, completion: Continuation<*>?, kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            monitor.rx.value = TrafficStats.getUidRxBytes(Process.myUid()) - monitor.startRxBytes
            monitor.tx.value = TrafficStats.getUidTxBytes(Process.myUid()) - monitor.startTxBytes
            delay(1000)
        }
    }
}
