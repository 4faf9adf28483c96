package com.solvator.ui

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import com.dalnolor.leaf.AppListAdapter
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The account, settings, split-tunneling and about screens, reached in the app as a user reaches them. */
@RunWith(RobolectricTestRunner::class)
class AccountAndSettingsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val email = "user${System.nanoTime()}@example.com"
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    /** Signed in, the app started on its main screens, then [destination] opened. */
    private fun open(destination: Int): Fragment {
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, null, null)
        runBlocking { Root.createAccount(context, email = email, password = "secret1", verificationCode = "") }
        controller = Robolectric.buildActivity(MainActivity::class.java)
        controller.setup()
        activity.navController.navigate(destination)
        idle()
        return screen()
    }

    private fun screen() = activity.supportFragmentManager.findFragmentById(R.id.main_fragment_container)!!
        .childFragmentManager.primaryNavigationFragment!!

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done], while the stores and the list differ work on their own threads. */
    private fun idleUntil(done: () -> Boolean) {
        repeat(300) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun anEmailedCodeUpdatesTheAccountOnceAndAStaleOneIsRefused() {
        val account = open(R.id.accountFragment) as AccountFragment
        val binding = account.binding!!
        binding.email.setText(email)
        binding.sendCode.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.account_code_sent) }
        val outbox = File(System.getProperty("root.server.dir")!!, "outbox.txt")
        binding.code.setText(outbox.readLines().last { it.startsWith("$email ") }.substringAfter(' '))
        binding.password.setText("secret2")

        binding.update.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.update_successful) }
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
        idleUntil { activity.navController.currentDestination!!.parent!!.id == R.id.auth_graph }
    }

    @Test
    fun settingsLeadToTheLauncherAppsAndAnUncheckedOneIsBlacklistedAndStaysUnchecked() {
        val mail = ComponentName("org.example.mail", "org.example.mail.Inbox")
        shadowOf(context.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = mail.packageName })
            addActivityIfNotPresent(mail)
            addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        runBlocking { Root.saveBlacklist(context, emptyList()) }
        open(R.id.settingsFragment).view!!.findViewById<android.view.View>(R.id.settings_split_tunneling).performClick()
        idle()
        val split = screen() as SplitTunnelingFragment
        idleUntil { split.adapter.itemCount > 0 && split.binding!!.appList.childCount > 0 }
        val apps = split.adapter.currentList
        assertEquals(setOf(context.packageName, mail.packageName), apps.map { it.info.packageName }.toSet())
        assertTrue(apps.all { it.checked })

        val row = apps.indexOfFirst { it.info.packageName == mail.packageName }
        val holder = split.binding!!.appList.findViewHolderForAdapterPosition(row) as AppListAdapter.AppViewHolder
        holder.switch.performClick()
        idleUntil { split.tunnelingMessage.isShown }
        assertEquals(setOf(mail.packageName), runBlocking { Root.getBlacklist(context) })
        // Back on the screen, the message is gone.
        controller.pause().resume()
        idleUntil { !split.tunnelingMessage.isShown }

        activity.navController.popBackStack()
        activity.navController.navigate(R.id.splitTunnelingFragment)
        idle()
        val again = screen() as SplitTunnelingFragment
        idleUntil { again.adapter.itemCount > 0 }
        assertFalse(again.adapter.currentList.single { it.info.packageName == mail.packageName }.checked)
    }
}
