package com.dalnolor.leaf

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/** The VPN engine as the app sees it; LeafController implements it. */
interface Leaf {
    val statusFlow: StateFlow<Status>
    val errorFlow: SharedFlow<Error>
    val usageRxFlow: StateFlow<Long>
    val usageTxFlow: StateFlow<Long>

    val status: Status
        get() = statusFlow.value

    fun connect(config: String, blacklist: Collection<String>)

    fun disconnect()

    fun attach(owner: LifecycleOwner)

    fun detach(owner: LifecycleOwner)

    enum class Status { DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING }

    enum class Error { NO_PERMISSION, NO_INTERNET, INVALID_CONFIG, VPN_SERVICE_NOT_EXISTS, CREATE_TUN_FAILED, START_LEAF_FAILED }
}
