/*
 * Drives the launched main activity under Robolectric through its drawer and toolbar. The tap
 * helper fires a drawer menu item by id and then idles the main looper, and destination reads the
 * navigation controller's current screen id, so each test taps and then asserts where navigation
 * landed. Store-only items are checked on launches with and without a store installer. The update
 * item is checked against a FakeAppUpdateManager swapped into the activity's in-app update helper,
 * and logout against the auth graph that navigation moves to.
 */
package com.solvator.ui

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ApplicationProvider
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.dalnolor.leaf.idle
import com.dalnolor.leaf.idleUntil
import com.dalnolor.leaf.installBrowser
import com.dalnolor.leaf.launchApp
import com.dalnolor.root.Root
import com.solvator.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun MainActivity.tap(item: Int) {
        // The second argument holds the flags, and 0 asks for no special handling. The idle
        // afterwards lets the navigation started by the item finish before the caller asserts.
        binding.drawer.menu.performIdentifierAction(item, 0)
        idle()
    }

    /**
     * The !! makes a missing destination fail the test at once, rather than letting it compare
     * null with an id.
     */
    private val MainActivity.destination get() = navController.currentDestination!!.id

    @Test
    fun startsOnTheConnectionScreenWithToolbarAndDrawer() {
        val activity = launchApp().get()
        val toolbar = activity.binding.templateToolbar.toolbar

        assertEquals(R.id.connectionFragment, activity.destination)
        assertTrue(toolbar.isShown)
        assertEquals(context.getString(R.string.app_name), toolbar.title)
        // The start destination is the top-level one: its toolbar button opens the drawer.
        assertEquals(
            context.getString(androidx.navigation.ui.R.string.nav_app_bar_open_drawer_description),
            toolbar.navigationContentDescription
        )
    }

    @Test
    fun aboutAndFeedbackItemsNavigate() {
        val activity = launchApp().get()

        activity.tap(R.id.menu_drawer_item_2)
        assertEquals(R.id.aboutFragment, activity.destination)
        assertEquals(context.getString(R.string.menu_about), activity.binding.templateToolbar.toolbar.title)

        activity.tap(R.id.menu_drawer_item_3)
        assertEquals(R.id.feedbackFragment, activity.destination)
    }

    @Test
    fun updateAndRateItemsAreOnlyForStoreInstalls() {
        // A launch with no installer name counts as sideloaded, so items 5 and 6 must stay hidden;
        // the second launch names the store as installer and shows both.
        val sideloaded = launchApp().get().binding.drawer.menu
        assertFalse(sideloaded.findItem(R.id.menu_drawer_item_5).isVisible)
        assertFalse(sideloaded.findItem(R.id.menu_drawer_item_6).isVisible)

        val fromStore = launchApp(installer = "com.android.vending").get().binding.drawer.menu
        assertTrue(fromStore.findItem(R.id.menu_drawer_item_5).isVisible)
        assertTrue(fromStore.findItem(R.id.menu_drawer_item_6).isVisible)
    }

    @Test
    fun checkForUpdateStartsAnAvailableUpdateOrTellsThereIsNone() {
        val activity = launchApp(installer = "com.android.vending").get()
        // The fake is attached after launch and replaces the manager the activity made, so the
        // first tap finds no update and the not-available toast is shown.
        val play = FakeAppUpdateManager(activity)
        activity.inAppUpdate.updateManager = play

        activity.tap(R.id.menu_drawer_item_5)
        assertEquals(context.getString(R.string.update_not_available), ShadowToast.getTextOfLatestToast())

        // This offers an update with a version code, as an immediate update, so the same tap that
        // showed a toast now starts the immediate flow.
        play.setUpdateAvailable(53, AppUpdateType.IMMEDIATE)
        activity.tap(R.id.menu_drawer_item_5)
        assertTrue(play.isImmediateFlowVisible)
    }

    @Test
    fun faqOpensABrowserOnlyWhenThereIsOne() {
        val activity = launchApp().get()
        activity.tap(R.id.menu_drawer_item_4)
        // With no activity that can handle the link, the tap starts nothing. After installBrowser
        // the same tap must start one that carries the FAQ link.
        assertNull(shadowOf(activity).nextStartedActivity)

        installBrowser()
        activity.tap(R.id.menu_drawer_item_4)
        assertEquals("https://www.vpnprovider.example/faq", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun logoutLeadsToTheSignInScreensAndAStartKeepsThem() {
        val controller = launchApp()
        val activity = controller.get()
        // This is true once the current screen sits anywhere inside the auth graph, whichever of
        // its screens that is.
        val inSignIn = { activity.navController.currentDestination!!.parent!!.id == R.id.auth_graph }

        // The logout happens outside the UI, so the activity must notice it by itself, and
        // idleUntil waits for that.
        runBlocking { Root.logout(context) }
        idleUntil(inSignIn)
        assertFalse(activity.binding.templateToolbar.toolbar.isShown)
        assertEquals(
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
            activity.binding.drawerLayout.getDrawerLockMode(GravityCompat.START)
        )

        // Each start reads the empty token again and calls onLogout: the sign-in screen in use stays.
        activity.navController.navigate(R.id.loginFragment)
        var reads = 0
        val onLogout = activity.root.onLogout
        // The wrapper counts each call and still calls the handler it replaced, so the app's own
        // reaction is kept while the test learns the restart reached onLogout.
        activity.root.onLogout = { reads++; onLogout?.invoke() }
        // The full pause, stop, restart, start and resume cycle is what makes the activity read
        // the stored token again.
        controller.pause().stop().restart().start().resume()
        idleUntil { reads > 0 }
        assertEquals(R.id.loginFragment, activity.destination)
        // Back leaves the app rather than returning to the main screens.
        activity.navController.popBackStack()
        // popBackStack returns false when only one entry is left. After dropping the login screen,
        // the auth screen below it is therefore the whole back stack.
        assertFalse(activity.navController.popBackStack())
    }
}
