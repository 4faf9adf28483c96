/*
 * Serializable event record: a URL, a source code from the companion constants, and a timestamp
 * taken from ReportUtils.currentTimestamp() when none is given.
 */
package com.dalnolor.root.model

import kotlinx.serialization.Serializable

@Serializable
data class EventParam(val url: String, val source: Int, val utcTime: String = ReportUtils.currentTimestamp()) {
    companion object {
        const val NONE = 0
        const val LANDING = 1
        const val MINI_VIEW = 2
        const val CLICK = 3
    }
}
