package com.solvator.ui

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.core.app.ApplicationProvider
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.dalnolor.root.Root
import com.solvator.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun launch(installer: String? = null): ActivityController<MainActivity> {
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, installer, installer)
        // Signed in: the app starts on its main screens.
        runBlocking {
            Root.createAccount(context, email = "user${System.nanoTime()}@example.com", password = "secret1", verificationCode = "")
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        return controller.setup().also { idle() }
    }

    private fun start(installer: String? = null) = launch(installer).get()

    /** Runs the main looper until [done], while the session token's store answers on its own thread. */
    private fun idleUntil(done: () -> Boolean) {
        repeat(200) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun MainActivity.tap(item: Int) {
        binding.drawer.menu.performIdentifierAction(item, 0)
        idle()
    }

    private val MainActivity.destination get() = navController.currentDestination!!.id

    @Test
    fun startsOnTheConnectionScreenWithToolbarAndDrawer() {
        val activity = start()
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
        val activity = start()

        activity.tap(R.id.menu_drawer_item_2)
        assertEquals(R.id.aboutFragment, activity.destination)
        assertEquals(context.getString(R.string.menu_about), activity.binding.templateToolbar.toolbar.title)

        activity.tap(R.id.menu_drawer_item_3)
        assertEquals(R.id.feedbackFragment, activity.destination)
    }

    @Test
    fun updateAndRateItemsAreOnlyForStoreInstalls() {
        val sideloaded = start().binding.drawer.menu
        assertFalse(sideloaded.findItem(R.id.menu_drawer_item_5).isVisible)
        assertFalse(sideloaded.findItem(R.id.menu_drawer_item_6).isVisible)

        val fromStore = start("com.android.vending").binding.drawer.menu
        assertTrue(fromStore.findItem(R.id.menu_drawer_item_5).isVisible)
        assertTrue(fromStore.findItem(R.id.menu_drawer_item_6).isVisible)
    }

    @Test
    fun checkForUpdateStartsAnAvailableUpdateOrTellsThereIsNone() {
        val activity = start("com.android.vending")
        val play = FakeAppUpdateManager(activity)
        activity.inAppUpdate.updateManager = play

        activity.tap(R.id.menu_drawer_item_5)
        assertEquals(context.getString(R.string.update_not_available), ShadowToast.getTextOfLatestToast())

        play.setUpdateAvailable(53, AppUpdateType.IMMEDIATE)
        activity.tap(R.id.menu_drawer_item_5)
        assertTrue(play.isImmediateFlowVisible)
    }

    @Test
    fun faqOpensABrowserOnlyWhenThereIsOne() {
        val activity = start()
        activity.tap(R.id.menu_drawer_item_4)
        assertNull(shadowOf(activity).nextStartedActivity)

        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        shadowOf(context.packageManager).apply {
            addActivityIfNotPresent(browser)
            addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("https")
            })
        }
        activity.tap(R.id.menu_drawer_item_4)
        assertEquals("https://www.vpnprovider.example/faq", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun logoutLeadsToTheSignInScreensAndAStartKeepsThem() {
        val controller = launch()
        val activity = controller.get()
        val inSignIn = { activity.navController.currentDestination!!.parent!!.id == R.id.auth_graph }

        runBlocking { Root.logout(context) }
        idleUntil(inSignIn)
        assertFalse(activity.binding.templateToolbar.toolbar.isShown)
        assertEquals(
            DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
            activity.binding.drawerLayout.getDrawerLockMode(GravityCompat.START)
        )

        // Each start reads the empty token again: the sign-in screen in use stays.
        activity.navController.navigate(R.id.loginFragment)
        controller.pause().stop().restart().start().resume()
        repeat(50) { idle(); Thread.sleep(10) }
        assertEquals(R.id.loginFragment, activity.destination)
        // Back leaves the app rather than returning to the main screens.
        activity.navController.popBackStack()
        assertFalse(activity.navController.popBackStack())
    }
}
