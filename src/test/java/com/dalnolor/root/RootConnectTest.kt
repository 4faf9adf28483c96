/*
 * Runs Root's connect flow over a VpnHost's Leaf and checks the state and errors it ends in. It
 * then checks the leaf config that ProxyConnector writes from a server list, using a Leaf that
 * only records it. start builds the host with the given transports, a Root on its activity and
 * Leaf, and collects Root's errors; awaitError then waits for exactly one given error with Root
 * disconnected.
 */
package com.dalnolor.root

import android.net.NetworkCapabilities
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.LifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.dalnolor.leaf.Leaf
import com.dalnolor.leaf.VpnHost
import com.dalnolor.leaf.idleUntil
import com.dalnolor.leaf.installLauncherApp
import com.dalnolor.leaf.newEmail
import com.dalnolor.root.model.Config
import com.dalnolor.root.storage.rootToken
import com.dalnolor.root.storage.sessionTokenKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tun.ShadowVpnServiceBuilder

/** Root's connect, as the app calls it, through LeafController, the VPN service and the engine stand-in. */
@RunWith(RobolectricTestRunner::class)
class RootConnectTest {
    private lateinit var host: VpnHost
    private lateinit var root: Root
    private val errors = mutableListOf<Root.Error>()

    private fun start(vararg transports: Int) {
        host = VpnHost(*transports)
        // Root is built on the host's activity, its lifecycle and its Leaf, so it connects through
        // the same VPN path the host set up.
        root = Root.Builder().build(host.activity, host.activity.lifecycle, host.leaf)
        host.collect(root.errorFlow, errors)
    }

    /**
     * The list must equal exactly this one error, so a second or different error keeps it waiting
     * until idleUntil times out.
     */
    private fun awaitError(error: Root.Error) = idleUntil { errors == listOf(error) && root.status == Root.Status.DISCONNECTED }

    @Test
    fun toggleConnectsWithTheServersOfTheConfigAndLeavesBlacklistedAppsOut() {
        start(NetworkCapabilities.TRANSPORT_WIFI)
        val mail = installLauncherApp()
        // As in LeafControllerTest, the absent package is dropped and only the installed one ends
        // up disallowed.
        runBlocking { Root.saveBlacklist(host.app, listOf(mail, "org.example.absent")) }

        root.toggle()

        idleUntil { root.status == Root.Status.CONNECTED }
        assertEquals(listOf(mail), ShadowVpnServiceBuilder.getLastEstablished().disallowedApplications)
    }

    @Test
    fun withoutANetworkConnectFailsWithNoInternet() {
        // With no transports, the active network reports none, and Root ends in NO_INTERNET.
        start()
        root.toggle()
        awaitError(Root.Error.NO_INTERNET)
    }

    @Test
    fun aConfigWithoutServersFailsWithNoServerAvailable() {
        start(NetworkCapabilities.TRANSPORT_WIFI)
        // No toggle is made: saving an empty server list alone ends in NO_SERVER_AVAILABLE. The
        // save runs on an IO coroutine, so the test thread meanwhile goes on to run the main
        // looper in awaitError. The cast holds because Root is a ProxyConnector.
        CoroutineScope(Dispatchers.IO).launch { (root as ProxyConnector).saveServers(emptyList()) }
        awaitError(Root.Error.NO_SERVER_AVAILABLE)
    }

    @Test
    fun aStaleSessionTokenFailsWithInvalidToken() {
        start(NetworkCapabilities.TRANSPORT_WIFI)
        // The saved token is replaced with one the server does not know, so the connect ends in
        // INVALID_TOKEN.
        runBlocking { host.app.rootToken.edit { it[sessionTokenKey] = "stale" } }
        root.toggle()
        awaitError(Root.Error.INVALID_TOKEN)
    }

    @Test
    fun logoutDisconnectsAndCallsOnLogout() {
        start(NetworkCapabilities.TRANSPORT_WIFI)
        runBlocking { Root.createAccount(host.app, email = newEmail(), password = "secret1", verificationCode = "") }
        root.toggle()
        idleUntil { root.status == Root.Status.CONNECTED }
        var loggedOut = false
        // The callback is set only once connected, so it can only come from the logout below.
        // Root.logout is a static call with no reference to this instance, yet this Root must
        // notice it and disconnect.
        root.onLogout = { loggedOut = true }

        runBlocking { Root.logout(host.app) }

        idleUntil { loggedOut && root.status == Root.Status.DISCONNECTED }
    }

    @Test
    fun theLeafConfigHasAProxyPerServerAHostForGivenIpsAndAFailoverGroup() {
        val leaf = RecordingLeaf()
        runBlocking {
            // ProxyConnector is built directly on the application context with RecordingLeaf, so
            // no VPN host is needed and the config that saveServers produces is captured from
            // connect.
            ProxyConnector(ApplicationProvider.getApplicationContext(), leaf).saveServers(listOf(
                Config.Server("ss", "ss.example.com", listOf("192.0.2.1", "192.0.2.2"), 8388, "aes-256-gcm", "p1"),
                Config.Server("trojan", "trojan.example.com", port = 443, password = "p2", sni = "sni.example.com", ws = true, wsPath = "/ws", wsHost = "cdn.example.com"),
                Config.Server("leaf", "leaf.example.com", listOf("192.0.2.3"), 8443, password = "p3"),
                Config.Server("vmess", "vmess.example.com", port = 10086),
            ))
        }
        // Each proxy is named by its type and list position. Servers with IPs get a Host entry
        // joining those IPs, and their proxy points at it. Trojan without IPs uses its hostname
        // and carries its sni and ws options. The leaf server is written as trojan with amux=true.
        // The vmess server appears nowhere, and the group lists the rest in order. The blank line
        // before the closing quotes survives trimIndent, so the expected config ends with a
        // newline.
        assertEquals("""
            [General]
            loglevel = warn

            [Host]
            ss_0.host = 192.0.2.1, 192.0.2.2
            leaf_2.host = 192.0.2.3

            [Proxy]
            ss_0 = ss, ss_0.host, 8388, encrypt-method=aes-256-gcm, password=p1
            trojan_1 = trojan, trojan.example.com, 443, password=p2, sni=sni.example.com, ws=true, ws-path=/ws, ws-host=cdn.example.com
            leaf_2 = trojan, leaf_2.host, 8443, password=p3, amux=true

            [Proxy Group]
            proxy_group = failover, ss_0, trojan_1, leaf_2, health-check=true

            [Rule]
            FINAL, proxy_group

        """.trimIndent(), leaf.config)
    }

    /** A Leaf that only keeps the config it is asked to connect with. */
    private class RecordingLeaf : Leaf {
        /**
         * Its flows never change, so anything waiting on status, errors or usage sees no progress.
         */
        var config = ""
        override val statusFlow: StateFlow<Leaf.Status> = MutableStateFlow(Leaf.Status.DISCONNECTED)
        override val errorFlow: SharedFlow<Leaf.Error> = MutableSharedFlow()
        override val usageRxFlow: StateFlow<Long> = MutableStateFlow(0L)
        override val usageTxFlow: StateFlow<Long> = MutableStateFlow(0L)
        override fun connect(config: String, blacklist: Collection<String>) {
            this.config = config
        }
        override fun disconnect() {}
        override fun attach(owner: LifecycleOwner) {}
        override fun detach(owner: LifecycleOwner) {}
    }
}
