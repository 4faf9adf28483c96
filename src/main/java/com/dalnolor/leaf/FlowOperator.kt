/*
 * Starts the flow collections that keep the connection screen and Root's flows up to date. invoke
 * only launches child coroutines and returns, while the scope keeps them running. Kind 0 reads
 * Root through the fragment and renders into its binding; kind 6 starts one observer for status
 * and one for errors on the connector. Any other kind launches nothing.
 */
package com.dalnolor.leaf

import android.text.format.Formatter
import android.widget.TextView
import com.dalnolor.root.ErrorObserver
import com.dalnolor.root.ProxyConnector
import com.dalnolor.root.Root
import com.dalnolor.root.StatusObserver
import com.solvator.R
import com.solvator.ui.connection.ConnectionFragment
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Coroutine bodies that collect flows, one per kind. Kind 0 (ConnectionFragment.onViewCreated)
 * shows Root's status, usage and errors on the connection screen until its view goes. Kind 6 (ProxyConnector.onCreate) passes the
 * engine's status and errors on to Root's flows for as long as the scope lives.
 */
class FlowOperator(
    private val owner: Any,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                val fragment = owner as ConnectionFragment
                val root = fragment.root
                // Each flow gets its own child coroutine, so one suspended collect does not hold
                // up the others.
                scope.launch { root.statusFlow.collect { showStatus(fragment.binding!!, it) } }
                scope.launch { root.usageRxFlow.collect { showUsage(fragment.binding!!.usageRx, R.string.usage_rx, it) } }
                scope.launch { root.usageTxFlow.collect { showUsage(fragment.binding!!.usageTx, R.string.usage_tx, it) } }
                // The error is passed on as its ordinal, not as the enum value.
                scope.launch { root.errorFlow.collect { fragment.postToView(it.ordinal) } }
            }
            6 -> {
                val connector = owner as ProxyConnector
                scope.launch { StatusObserver(connector).observe() }
                scope.launch { ErrorObserver(connector).observe() }
            }
        }
    }

    private fun showStatus(binding: FragmentConnectionBinding, status: Root.Status) {
        // A when used as an expression must cover every Status, so adding a status fails
        // compilation here until it gets a hint and an icon.
        val (hint, power) = when (status) {
            Root.Status.DISCONNECTED -> R.string.connection_hint_disconnected to R.drawable.ic_power_off
            Root.Status.INITIALIZING, Root.Status.CONNECTING -> R.string.connection_hint_connecting to R.drawable.ic_power_connecting
            Root.Status.CONNECTED -> R.string.connection_hint_connected to R.drawable.ic_power_on
            Root.Status.DISCONNECTING -> R.string.connection_hint_disconnecting to R.drawable.ic_power_connecting
        }
        binding.connectionHint.setText(hint)
        binding.connectionPower.setImageResource(power)
        // The diffuse effect runs while initializing, connecting or connected.
        if (status == Root.Status.DISCONNECTED || status == Root.Status.DISCONNECTING) {
            binding.diffuseEffect.stop()
        } else {
            binding.diffuseEffect.start()
        }
    }

    private fun showUsage(view: TextView, format: Int, bytes: Long) {
        // formatFileSize picks the unit and the user's locale formatting, so 1,500,000 bytes, for
        // example, appears in megabytes.
        view.text = view.context.getString(format, Formatter.formatFileSize(view.context, bytes))
    }
}
