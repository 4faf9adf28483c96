/*
 * One FlowCollector adapts three kinds of flow, chosen by the integer type. Type 0 reads each
 * value as a Leaf.Status and hands the matching Root.Status to a StatusHandler. Type 1 reads a
 * Leaf.Error and hands the matching Root.Error to an ErrorHandler. Any other type reads the
 * session token from Preferences and hands it to a DisconnectHandler. Both the handler and the
 * value are cast when emit runs, so a type that does not match them throws ClassCastException.
 */
package com.dalnolor.root

import androidx.datastore.preferences.core.Preferences
import com.dalnolor.leaf.Leaf
import com.dalnolor.root.Root.Error
import com.dalnolor.root.Root.Status
import com.dalnolor.root.storage.sessionTokenKey
import kotlinx.coroutines.flow.FlowCollector

// 按 type 把 Leaf 状态、Leaf 错误或偏好中的会话令牌转换后交给对应 handler
class StatusErrorMapper<T>(private val handler: T, private val type: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (type) {
            0 -> {
                (handler as StatusHandler).emit(when (value as Leaf.Status) {
                    Leaf.Status.DISCONNECTED  -> Status.DISCONNECTED
                    Leaf.Status.CONNECTING    -> Status.CONNECTING
                    Leaf.Status.CONNECTED     -> Status.CONNECTED
                    Leaf.Status.DISCONNECTING -> Status.DISCONNECTING
                })
            }

            1 -> {
                (handler as ErrorHandler).emit(when (value as Leaf.Error) {
                    Leaf.Error.NO_PERMISSION           -> Error.NO_PERMISSION
                    Leaf.Error.NO_INTERNET             -> Error.NO_INTERNET
                    Leaf.Error.INVALID_CONFIG          -> Error.INVALID_CONFIG
                    Leaf.Error.VPN_SERVICE_NOT_EXISTS  -> Error.VPN_SERVICE_NOT_EXISTS
                    Leaf.Error.CREATE_TUN_FAILED       -> Error.CREATE_TUN_FAILED
                    Leaf.Error.START_LEAF_FAILED       -> Error.START_LEAF_FAILED
                })
            }

            else -> (handler as DisconnectHandler).emit((value as Preferences)[sessionTokenKey] ?: "")
        }
    }
}
