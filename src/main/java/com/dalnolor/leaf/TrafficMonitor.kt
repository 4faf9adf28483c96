/*
 * Shared state for traffic counting: the two baselines and the running job, plus two state flows
 * that observers read.
 */
package com.dalnolor.leaf

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

/** This app's bytes received and sent since startTunnel set the baselines, polled by TrafficMonitorLoop. */
class TrafficMonitor(@JvmField val scope: CoroutineScope) {
    @JvmField var startRxBytes = 0L
    @JvmField var startTxBytes = 0L
    @JvmField var job: Job? = null
    /**
     * Both flows start at 0 until the loop publishes.
     */
    val rx = MutableStateFlow(0L)
    val tx = MutableStateFlow(0L)
}
