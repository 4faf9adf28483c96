package com.dalnolor.leaf

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import tun.ShadowVpnServiceBuilder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UidTrafficStats::class])
class LeafControllerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var activity: ComponentActivity
    private lateinit var leaf: Leaf
    private val errors = mutableListOf<Leaf.Error>()

    @Before
    fun setUp() {
        // VPN consent given and notifications allowed, unless a test says otherwise
        ShadowVpnService.setPrepareResult(null)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "org.example.mail" })
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        activity = controller.get()
        leaf = Leaf.Builder().setNotificationTitle("Solvator").setDataMonitorEnabled(true).build(activity)
        controller.start().resume()
        activity.lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) { leaf.errorFlow.collect { errors += it } }
        awaitUntil { true }
    }

    @Test
    fun connectReachesConnectedWithTheInstalledBlacklistedAppsDisallowed() {
        leaf.connect(CONFIG, listOf("org.example.mail", "org.example.absent"))

        awaitUntil { leaf.status == Leaf.Status.CONNECTED }
        assertEquals(listOf("org.example.mail"), ShadowVpnServiceBuilder.getLastEstablished().disallowedApplications)
    }

    @Test
    fun disconnectReturnsToDisconnected() {
        leaf.connect(CONFIG, emptyList())
        awaitUntil { leaf.status == Leaf.Status.CONNECTED }

        leaf.disconnect()

        awaitUntil { leaf.status == Leaf.Status.DISCONNECTED }
    }

    @Test
    fun refusedConsentFailsWithNoPermission() {
        ShadowVpnService.setPrepareResult(android.content.Intent("android.net.vpn.PREPARE"))
        leaf.connect(CONFIG, emptyList())

        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)

        awaitUntil { errors == listOf(Leaf.Error.NO_PERMISSION) && leaf.status == Leaf.Status.DISCONNECTED }
    }

    @Test
    fun configTheEngineRefusesFailsWithStartLeafFailed() {
        leaf.connect(CONFIG.replace("failover, ss1", "failover, missing"), emptyList())

        awaitUntil { errors == listOf(Leaf.Error.START_LEAF_FAILED) && leaf.status == Leaf.Status.DISCONNECTED }
    }

    @Test
    fun receivedBytesReachUsageRxFlow() {
        UidTrafficStats.rxBytes = 1000
        leaf.connect(CONFIG, emptyList())
        awaitUntil { leaf.status == Leaf.Status.CONNECTED }

        UidTrafficStats.rxBytes = 5000

        awaitUntil { leaf.usageRxFlow.value == 4000L }
    }

    private fun awaitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            check(System.currentTimeMillis() < deadline) { "timed out in ${leaf.status}, errors $errors" }
            Thread.sleep(10)
        } while (!condition())
    }

    private companion object {
        val CONFIG = """
            [General]
            loglevel = info

            [Proxy]
            ss1 = ss, ss1.host, 8388, encrypt-method=chacha20-ietf-poly1305, password=secret

            [Proxy Group]
            proxy_group = failover, ss1, health-check=true

            [Rule]
            FINAL, proxy_group

            [Host]
            ss1.host = 192.0.2.1
        """.trimIndent()
    }
}
