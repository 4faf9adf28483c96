/*
 * Defines the engine's face to the UI: four flows to observe, connect and disconnect commands, and
 * attach and detach for lifecycle owners. Leaf.Builder stores the notification and monitor
 * settings in LeafService's companion. It then returns a LeafController that observes the
 * activity's lifecycle.
 */
package com.dalnolor.leaf

import androidx.activity.ComponentActivity
import androidx.annotation.DrawableRes
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/** The VPN engine as the app sees it; LeafController implements it. */
interface Leaf {
    val statusFlow: StateFlow<Status>
    val errorFlow: SharedFlow<Error>
    val usageRxFlow: StateFlow<Long>
    val usageTxFlow: StateFlow<Long>

    /**
     * A snapshot of statusFlow.value; collect statusFlow to hear changes.
     */
    val status: Status
        get() = statusFlow.value

    fun connect(config: String, blacklist: Collection<String>)

    fun disconnect()

    fun attach(owner: LifecycleOwner)

    fun detach(owner: LifecycleOwner)

    enum class Status { DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING }

    enum class Error { NO_PERMISSION, NO_INTERNET, INVALID_CONFIG, VPN_SERVICE_NOT_EXISTS, CREATE_TUN_FAILED, START_LEAF_FAILED }

    /** Sets up the VPN service's notification and data monitor, and makes an activity's Leaf. */
    class Builder {
        /**
         * When left unset, the service gets an empty title, icon 0 and no traffic monitor.
         */
        private var notificationTitle = ""
        private var notificationIcon = 0
        private var dataMonitorEnabled = false

        fun setNotificationTitle(title: String) = apply { notificationTitle = title }

        fun setNotificationIcon(@DrawableRes icon: Int) = apply { notificationIcon = icon }

        fun setDataMonitorEnabled(enabled: Boolean) = apply { dataMonitorEnabled = enabled }

        /** The controller attaches when the activity is created (before STARTED) and detaches when it is destroyed. */
        fun build(activity: ComponentActivity): Leaf {
            // These are process-wide statics: a later build overwrites them, and a service already
            // created keeps the values it read in onCreate.
            LeafService.notificationTitle = notificationTitle
            LeafService.notificationIcon = notificationIcon
            LeafService.dataMonitorEnabled = dataMonitorEnabled
            val controller = LeafController(activity, activity.activityResultRegistry)
            // As an observer, the controller follows the activity's lifecycle from here on, with
            // no call needed from the activity.
            activity.lifecycle.addObserver(controller)
            return controller
        }
    }
}
