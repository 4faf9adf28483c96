package com.solvator.ui.connection

import android.app.Application
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dalnolor.leaf.UidTrafficStats
import com.dalnolor.leaf.VpnHost
import com.dalnolor.root.Root
import com.solvator.R
import com.solvator.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The connection screen in the started app, signed in, against the VPN engine's and root server's stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UidTrafficStats::class])
class ConnectionFragmentTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var activity: MainActivity

    private fun start(vararg transports: Int): ConnectionFragment {
        VpnHost.allowVpn(*transports)
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, null, null)
        runBlocking {
            Root.createAccount(context, email = "user${System.nanoTime()}@example.com", password = "secret1", verificationCode = "")
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        activity = controller.setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container)!!
            .childFragmentManager.primaryNavigationFragment as ConnectionFragment
    }

    /** Runs the main looper and waits for the engine's threads until the condition holds. */
    private fun awaitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    private fun TextView.shows(text: Int) = this.text.toString() == context.getString(text)

    @Test
    fun aTapConnectsAndShowsTheConnectedStateAndUsageASecondTapDisconnects() {
        val screen = start(NetworkCapabilities.TRANSPORT_WIFI).binding!!
        UidTrafficStats.rxBytes = 1000

        screen.connectionSubmit.performClick()
        awaitUntil { screen.connectionHint.shows(R.string.connection_hint_connected) }
        assertEquals(R.drawable.ic_power_on, shadowOf(screen.connectionPower.drawable).createdFromResId)
        assertTrue(screen.diffuseEffect.isDiffusing)
        UidTrafficStats.rxBytes = 5000
        awaitUntil { screen.usageRx.text.toString() == "Received 4.00 kB" }

        screen.connectionSubmit.performClick()
        awaitUntil { screen.connectionHint.shows(R.string.connection_hint_disconnected) }
        assertEquals(R.drawable.ic_power_off, shadowOf(screen.connectionPower.drawable).createdFromResId)
        assertFalse(screen.diffuseEffect.isDiffusing)
    }

    @Test
    fun withoutANetworkATapTellsThereIsNoInternet() {
        val screen = start().binding!!
        screen.connectionSubmit.performClick()
        awaitUntil { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.shows(R.string.error_no_internet) == true }
        assertTrue(screen.connectionHint.shows(R.string.connection_hint_disconnected))
    }

    @Test
    fun theMenuOpensAccountAndSettings() {
        start()
        val menu = activity.binding.templateToolbar.toolbar.menu

        menu.performIdentifierAction(R.id.menu_connection_item_1, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.accountFragment, activity.navController.currentDestination!!.id)

        activity.navController.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()
        menu.performIdentifierAction(R.id.menu_connection_item_2, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.settingsFragment, activity.navController.currentDestination!!.id)
    }
}
