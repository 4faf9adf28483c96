/*
 * Tests the connection screen of a signed-in app. The start helper tells VpnHost which network
 * transports to allow, launches the app and returns the current fragment as a ConnectionFragment.
 * The UidTrafficStats shadow lets a test set the received-byte counter behind the usage line. Each
 * test clicks the power button and then waits for the hint, icon, ripple effect or snackbar to
 * change, because the connection state arrives asynchronously.
 */
package com.solvator.ui.connection

import android.app.Application
import android.net.NetworkCapabilities
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dalnolor.leaf.UidTrafficStats
import com.dalnolor.leaf.VpnHost
import com.dalnolor.leaf.currentScreen
import com.dalnolor.leaf.idle
import com.dalnolor.leaf.idleUntil
import com.dalnolor.leaf.launchApp
import com.solvator.R
import com.solvator.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The connection screen in the started app, signed in, against the VPN engine's and root server's stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UidTrafficStats::class])
class ConnectionFragmentTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var activity: MainActivity

    /**
     * The no-internet test calls this with no transports at all.
     */
    private fun start(vararg transports: Int): ConnectionFragment {
        VpnHost.allowVpn(*transports)
        activity = launchApp().get()
        return activity.currentScreen as ConnectionFragment
    }

    private fun TextView.shows(text: Int) = this.text.toString() == context.getString(text)

    @Test
    fun aTapConnectsAndShowsTheConnectedStateAndUsageASecondTapDisconnects() {
        val screen = start(NetworkCapabilities.TRANSPORT_WIFI).binding!!
        // The counter is 1000 before connecting, and raising it to 5000 must show 4000 bytes
        // received. The assertion below expects that as 4.00 kB, which means 1000 bytes to a kB.
        UidTrafficStats.rxBytes = 1000

        screen.connectionSubmit.performClick()
        idleUntil { screen.connectionHint.shows(R.string.connection_hint_connected) }
        // createdFromResId gives the drawable resource the power image was made from, so the test
        // can tell the on icon from the off icon.
        assertEquals(R.drawable.ic_power_on, shadowOf(screen.connectionPower.drawable).createdFromResId)
        assertTrue(screen.diffuseEffect.isDiffusing)
        UidTrafficStats.rxBytes = 5000
        idleUntil { screen.usageRx.text.toString() == "Received 4.00 kB" }

        screen.connectionSubmit.performClick()
        idleUntil { screen.connectionHint.shows(R.string.connection_hint_disconnected) }
        assertEquals(R.drawable.ic_power_off, shadowOf(screen.connectionPower.drawable).createdFromResId)
        assertFalse(screen.diffuseEffect.isDiffusing)
    }

    @Test
    fun withoutANetworkATapTellsThereIsNoInternet() {
        val screen = start().binding!!
        screen.connectionSubmit.performClick()
        // The snackbar text view may not exist yet, so a null lookup counts as not yet shown.
        idleUntil { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.shows(R.string.error_no_internet) == true }
        assertTrue(screen.connectionHint.shows(R.string.connection_hint_disconnected))
    }

    @Test
    fun theMenuOpensAccountAndSettings() {
        start()
        val menu = activity.binding.templateToolbar.toolbar.menu

        menu.performIdentifierAction(R.id.menu_connection_item_1, 0)
        idle()
        assertEquals(R.id.accountFragment, activity.navController.currentDestination!!.id)

        // Popping returns to the connection screen, whose toolbar menu is then used for the second
        // item.
        activity.navController.popBackStack()
        idle()
        menu.performIdentifierAction(R.id.menu_connection_item_2, 0)
        idle()
        assertEquals(R.id.settingsFragment, activity.navController.currentDestination!!.id)
    }
}
