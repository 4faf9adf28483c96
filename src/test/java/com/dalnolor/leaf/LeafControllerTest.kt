/*
 * Drives the Leaf of a VpnHost through connect, disconnect, refused consent, a rejected config and
 * traffic counting, with UidTrafficStats shadowing TrafficStats. Each test starts an action, then
 * polls with idleUntil until the Leaf's status, errors or usage show the expected result.
 */
package com.dalnolor.leaf

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.NetworkCapabilities
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import tun.ShadowVpnServiceBuilder

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UidTrafficStats::class])
class LeafControllerTest {
    private lateinit var host: VpnHost
    private val leaf get() = host.leaf

    @Before
    fun setUp() {
        host = VpnHost(NetworkCapabilities.TRANSPORT_WIFI)
    }

    @Test
    fun connectReachesConnectedWithTheInstalledBlacklistedAppsDisallowed() {
        shadowOf(host.app.packageManager).installPackage(PackageInfo().apply { packageName = "org.example.mail" })

        // One blacklisted package is installed and one is not; only the installed one reaches the
        // VPN builder's disallowed applications.
        leaf.connect(VpnHost.CONFIG, listOf("org.example.mail", "org.example.absent"))

        idleUntil { leaf.status == Leaf.Status.CONNECTED }
        assertEquals(listOf("org.example.mail"), ShadowVpnServiceBuilder.getLastEstablished().disallowedApplications)
    }

    @Test
    fun disconnectReturnsToDisconnected() {
        leaf.connect(VpnHost.CONFIG, emptyList())
        idleUntil { leaf.status == Leaf.Status.CONNECTED }

        leaf.disconnect()

        idleUntil { leaf.status == Leaf.Status.DISCONNECTED }
    }

    @Test
    fun refusedConsentFailsWithNoPermission() {
        // A non-null prepare intent means consent is needed. The Leaf starts that intent for
        // result, and the test answers as if the user cancelled.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.PREPARE"))
        leaf.connect(VpnHost.CONFIG, emptyList())

        val consent = shadowOf(host.activity).nextStartedActivityForResult.intent
        shadowOf(host.activity).receiveResult(consent, Activity.RESULT_CANCELED, null)

        idleUntil { host.errors == listOf(Leaf.Error.NO_PERMISSION) && leaf.status == Leaf.Status.DISCONNECTED }
    }

    @Test
    fun configTheEngineRefusesFailsWithStartLeafFailed() {
        // The group now names ss_1, which the Proxy section does not define, so the engine refuses
        // to start.
        leaf.connect(VpnHost.CONFIG.replace("failover, ss_0", "failover, ss_1"), emptyList())

        idleUntil { host.errors == listOf(Leaf.Error.START_LEAF_FAILED) && leaf.status == Leaf.Status.DISCONNECTED }
    }

    @Test
    fun receivedBytesReachUsageRxFlow() {
        // Usage counts from the value at connect: 5000 received minus the 1000 already there gives
        // 4000.
        UidTrafficStats.rxBytes = 1000
        leaf.connect(VpnHost.CONFIG, emptyList())
        idleUntil { leaf.status == Leaf.Status.CONNECTED }

        UidTrafficStats.rxBytes = 5000

        idleUntil { leaf.usageRxFlow.value == 4000L }
    }
}
