/*
 * Builds the Android setting that the VPN and app tests run in, plus the helpers that drive them.
 * VpnHost sets up network, consent and notification permission, then creates an activity and its
 * Leaf and records the Leaf's errors. idle and idleUntil run the paused main looper, the second
 * while background threads keep working. launchApp signs in or out through Root before starting
 * MainActivity. The install helpers register packages and intent filters with the package manager
 * shadow, and rootServer and emailedCode read the files the test root server writes.
 */
package com.dalnolor.leaf

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import com.dalnolor.root.Root
import com.solvator.R
import com.solvator.ui.MainActivity
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import java.io.File
import java.time.Duration

/*
 * The helpers that the tests share: the VPN host, the started app, the main looper and the
 * stand-in root server's files.
 */

private val app: Application get() = ApplicationProvider.getApplicationContext()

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
        // Runs before the activity is created, so everything the activity and Leaf do later sees
        // this network, consent and permission.
        allowVpn(*transports)
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        activity = controller.get()
        // The Leaf is built while the activity is only created; start and resume come after, so
        // the activity passes through those states with the Leaf already in place.
        leaf = Leaf.Builder().setNotificationTitle("Solvator").setDataMonitorEnabled(true).build(activity)
        controller.start().resume()
        // Error collection begins before idle, so errors from the first tasks the looper runs are
        // recorded.
        collect(leaf.errorFlow, errors)
        // binds LeafService
        idle()
    }

    fun <T> collect(flow: Flow<T>, into: MutableList<T>) {
        // UNDISPATCHED runs the coroutine at once up to its first suspension, so the collector has
        // subscribed before collect returns; on a flow without replay, anything emitted earlier
        // would be missed. The collection ends with the activity's lifecycle.
        activity.lifecycleScope.launch(start = CoroutineStart.UNDISPATCHED) { flow.collect { into += it } }
    }

    companion object {
        /** An active network with the given transports, VPN consent given and notifications allowed. */
        fun allowVpn(vararg transports: Int) {
            // A null prepare result makes VpnService.prepare report consent as already given, so
            // no consent activity is started.
            ShadowVpnService.setPrepareResult(null)
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            // With no transports the active network reports none at all, which is the case
            // RootConnectTest uses for no internet.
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

/** Runs the main looper, its clock included, until [done] holds while other threads work; gives up after 15 s. */
fun idleUntil(done: () -> Boolean) {
    // The deadline is wall-clock time, while idleFor moves only the looper's own clock. Each pass
    // moves the looper 10 ms ahead, runs what falls due, checks done, then sleeps 10 ms so IO
    // threads and the service can progress.
    val deadline = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (done()) return
        // check throws IllegalStateException, which fails the test after 15 s of real time.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
    }
}

/**
 * Runs the tasks that are due now without moving the looper's clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * nanoTime makes each address new, so accounts created on the server by other tests do not clash.
 */
fun newEmail() = "user${System.nanoTime()}@example.com"

/**
 * Starts MainActivity, installed from a file or by [installer], signed in with a new account
 * [signedInAs], or signed out when it is null.
 */
fun launchApp(signedInAs: String? = newEmail(), installer: String? = null): ActivityController<MainActivity> {
    // The installer is set as both the initiating and the installing package; null leaves the app
    // as if it were installed from a file.
    shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, installer, installer)
    runBlocking {
        // Signing up stores the new account's session token, as RootTest checks, so the app starts
        // signed in; the server accepts the empty verification code.
        if (signedInAs == null) Root.logout(app)
        else Root.createAccount(app, email = signedInAs, password = "secret1", verificationCode = "")
    }
    // setup takes the activity through create, start and resume to visible, and idle then runs
    // what those steps posted.
    return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
}

/** The fragment of the screen that the app shows. */
val MainActivity.currentScreen: Fragment
    get() = supportFragmentManager.findFragmentById(R.id.main_fragment_container)!!
        .childFragmentManager.primaryNavigationFragment!!

/** Installs an app that opens https links. */
fun installBrowser() {
    val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
    shadowOf(app.packageManager).apply {
        addActivityIfNotPresent(browser)
        // ACTION_VIEW with CATEGORY_DEFAULT and the https scheme lets an implicit intent for an
        // https link resolve to this activity.
        addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
    }
}

/** Installs an app labelled Mail with an activity that the launcher lists; gives its package name. */
fun installLauncherApp(): String {
    val inbox = ComponentName("org.example.mail", "org.example.mail.Inbox")
    shadowOf(app.packageManager).apply {
        installPackage(PackageInfo().apply {
            packageName = inbox.packageName
            // nonLocalizedLabel gives the label Mail without any string resource.
            applicationInfo = ApplicationInfo().apply { packageName = inbox.packageName; nonLocalizedLabel = "Mail" }
        })
        addActivityIfNotPresent(inbox)
        // The MAIN and LAUNCHER filter is what puts the app in a launcher query; an activity
        // without it, as in RootTest, is left out.
        addIntentFilterForActivity(inbox, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }
    return inbox.packageName
}

/** The folder where the stand-in root server keeps what it receives and sends. */
val rootServer get() = File(System.getProperty("root.server.dir")!!)

/** The last code that the stand-in root server e-mailed to [email]. */
fun emailedCode(email: String) =
    File(rootServer, "outbox.txt").readLines().last { it.startsWith("$email ") }.substringAfter(' ')
