package com.dalnolor.leaf

import android.Manifest
import android.app.Application
import android.net.ConnectivityManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

/**
 * A resumed activity with its Leaf, on an active network with the given transports, VPN consent
 * given and notifications allowed; errors holds what the Leaf reports.
 */
class VpnHost(vararg transports: Int) {
    val app: Application = ApplicationProvider.getApplicationContext()
    val activity: ComponentActivity
    val leaf: Leaf
    val errors = mutableListOf<Leaf.Error>()

    init {
        allowVpn(*transports)
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        activity = controller.get()
        leaf = Leaf.Builder().setNotificationTitle("Solvator").setDataMonitorEnabled(true).build(activity)
        controller.start().resume()
        collect(leaf.errorFlow, errors)
        // binds LeafService
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun <T> collect(flow: Flow<T>, into: MutableList<T>) {
        activity.lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) { flow.collect { into += it } }
    }

    /** Runs the main looper and waits for the engine's threads until the condition holds. */
    fun awaitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            check(System.currentTimeMillis() < deadline) { "timed out in ${leaf.status}, errors $errors" }
            Thread.sleep(10)
        } while (!condition())
    }

    companion object {
        /** An active network with the given transports, VPN consent given and notifications allowed. */
        fun allowVpn(vararg transports: Int) {
            val app: Application = ApplicationProvider.getApplicationContext()
            ShadowVpnService.setPrepareResult(null)
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            transports.forEach { shadowOf(capabilities).addTransportType(it) }
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        }

        /** A leaf config as com.dalnolor.leaf.config writes it. */
        val CONFIG = """
            [General]
            loglevel = warn

            [Host]
            ss_0.host = 192.0.2.1

            [Proxy]
            ss_0 = ss, ss_0.host, 8388, encrypt-method=chacha20-ietf-poly1305, password=secret

            [Proxy Group]
            proxy_group = failover, ss_0, health-check=true

            [Rule]
            FINAL, proxy_group
        """.trimIndent()
    }
}
