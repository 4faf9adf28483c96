/*
 * Starts the signed-in app for each test, navigates straight to one screen and works it through
 * its views, then checks toasts, navigation or what Root stored. open signs in with this test's
 * new email, navigates, and returns the fragment now shown, whose binding the tests fill in and
 * click. idleUntil covers the server calls that finish off the main thread.
 */
package com.solvator.ui

import android.app.Application
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.dalnolor.leaf.AppListAdapter
import com.dalnolor.leaf.currentScreen
import com.dalnolor.leaf.emailedCode
import com.dalnolor.leaf.idle
import com.dalnolor.leaf.idleUntil
import com.dalnolor.leaf.installLauncherApp
import com.dalnolor.leaf.launchApp
import com.dalnolor.leaf.newEmail
import com.dalnolor.root.Root
import com.dalnolor.root.model.Result
import com.solvator.R
import com.solvator.ui.account.AccountFragment
import com.solvator.ui.settings.SplitTunnelingFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The account, settings, split-tunneling and about screens, reached in the app as a user reaches them. */
@RunWith(RobolectricTestRunner::class)
class AccountAndSettingsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val email = newEmail()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    /** Signed in, the app started on its main screens, then [destination] opened. */
    private fun open(destination: Int): Fragment {
        controller = launchApp(email)
        // Navigation goes through the activity's controller, skipping the taps a user would make
        // to get there.
        activity.navController.navigate(destination)
        idle()
        return activity.currentScreen
    }

    @Test
    fun anEmailedCodeUpdatesTheAccountOnceAndAStaleOneIsRefused() {
        val account = open(R.id.accountFragment) as AccountFragment
        val binding = account.binding!!
        binding.email.setText(email)
        // The toast confirms the code request finished, and only then is the outbox read.
        binding.sendCode.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.account_code_sent) }
        binding.code.setText(emailedCode(email))
        binding.password.setText("secret2")

        binding.update.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.update_successful) }
        // Logging in with the new password shows the update reached the server.
        assertTrue(runBlocking { Root.login(context, email = email, password = "secret2", verificationCode = "") } is Result.Ok)

        // The code is used up: the server answers 406.
        binding.update.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.update_invalid_validation_code) }
    }

    @Test
    fun aboutShowsTheAppsNameAndVersion() {
        val about = open(R.id.aboutFragment).view!!
        assertEquals("Solvator", about.findViewById<TextView>(R.id.about_name).text)
        assertEquals("Version 0.5.2", about.findViewById<TextView>(R.id.about_version).text)
    }

    @Test
    fun logoutReturnsToTheSignInScreens() {
        val account = open(R.id.accountFragment) as AccountFragment
        account.binding!!.logout.performClick()
        // Once signed out, the current destination lies in the auth graph.
        idleUntil { activity.navController.currentDestination!!.parent!!.id == R.id.auth_graph }
    }

    @Test
    fun settingsLeadToTheLauncherAppsAndAnUncheckedOneIsBlacklistedAndStaysUnchecked() {
        val mail = installLauncherApp()
        // An empty blacklist leaves every listed app checked at first.
        runBlocking { Root.saveBlacklist(context, emptyList()) }
        open(R.id.settingsFragment).view!!.findViewById<android.view.View>(R.id.settings_split_tunneling).performClick()
        idle()
        val split = activity.currentScreen as SplitTunnelingFragment
        // The RecyclerView must also have laid out rows, or findViewHolderForAdapterPosition below
        // finds none.
        idleUntil { split.adapter.itemCount > 0 && split.binding!!.appList.childCount > 0 }
        val apps = split.adapter.currentList
        // Only launcher apps are listed: this app and Mail.
        assertEquals(setOf(context.packageName, mail), apps.map { it.info.packageName }.toSet())
        assertTrue(apps.all { it.checked })

        val row = apps.indexOfFirst { it.info.packageName == mail }
        val holder = split.binding!!.appList.findViewHolderForAdapterPosition(row) as AppListAdapter.AppViewHolder
        // Unchecking Mail's switch saves it in the blacklist and shows the tunneling message.
        holder.switch.performClick()
        idleUntil { split.tunnelingMessage.isShown }
        assertEquals(setOf(mail), runBlocking { Root.getBlacklist(context) })
        // Back on the screen, the message is gone.
        controller.pause().resume()
        idleUntil { !split.tunnelingMessage.isShown }

        activity.navController.popBackStack()
        // Leaving and reopening the screen builds a new fragment, whose list is read back from the
        // saved blacklist, so Mail is still unchecked.
        activity.navController.navigate(R.id.splitTunnelingFragment)
        idle()
        val again = activity.currentScreen as SplitTunnelingFragment
        idleUntil { again.adapter.itemCount > 0 }
        assertFalse(again.adapter.currentList.single { it.info.packageName == mail }.checked)
    }
}
