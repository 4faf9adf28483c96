/*
 * Runs the app's screens from a single activity. onCreate styles the system bars, inflates the
 * drawer layout by hand and builds a NavController from the fragment container, then connects it
 * to the drawer menu and the toolbar before creating the update and session helpers. Drawer taps
 * reach onNavigationItemSelected, which navigates, opens an outside page or requests update info,
 * and then closes the drawer. Every lateinit field is assigned in onCreate, so the menu handler
 * and onLogout rely on it having run first.
 */
package com.solvator.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.fragment.NavHostFragment
import com.solvator.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.navigation.NavigationView
import com.dalnolor.leaf.ActivityCallback
import com.dalnolor.leaf.BarScrims
import com.dalnolor.leaf.BarStyle
import androidx.viewbinding.ViewBindings
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.ui.AppBarConfiguration
import com.dalnolor.leaf.DestinationChangeHandler
import com.dalnolor.leaf.InAppUpdater
import com.dalnolor.leaf.InsetsListener
import com.dalnolor.leaf.Leaf
import com.dalnolor.leaf.MainBinding
import androidx.navigation.ui.NavigationUI
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import com.dalnolor.leaf.BarStyleApplier
import com.dalnolor.leaf.SystemBarStylerApi29
import com.dalnolor.leaf.SystemBarStyler
import com.dalnolor.leaf.SystemDarkModeCheck
import com.dalnolor.leaf.ToolbarBinding
import com.dalnolor.leaf.UpdateInfoHandler
import androidx.core.view.ViewCompat
import com.dalnolor.root.Root
import java.lang.ref.WeakReference
import com.google.android.gms.tasks.OnSuccessListener
import androidx.navigation.navOptions

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Holds the inflated views; closeDrawer and the drawer wiring below read the layout through
     * it.
     */
    lateinit var binding: MainBinding
    lateinit var root: Root
    /**
     * Taken from the NavHostFragment in the fragment container, and used by both the menu handler
     * and onLogout.
     */
    lateinit var navController: NavController
    lateinit var inAppUpdate: InAppUpdater

    /**
     * Returns true for the six known item ids and false for any other id, so unknown items are not
     * consumed. Each handled branch closes the drawer after its action, whether or not that action
     * started anything.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Only closes the drawer and does no navigation.
            R.id.menu_drawer_item_1 -> {
                closeDrawer()
                return true
            }
            R.id.menu_drawer_item_2 -> {
                // With no arguments and no options, the screen is pushed on top of the current
                // back stack, so Back returns to where the drawer was opened.
                navController.navigate(R.id.aboutFragment, null, null)
                closeDrawer()
                return true
            }
            R.id.menu_drawer_item_3 -> {
                navController.navigate(R.id.feedbackFragment, null, null)
                closeDrawer()
                return true
            }
            R.id.menu_drawer_item_4 -> {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vpnprovider.example/faq"))
                // Starts the browser only when some activity can handle the intent, so a device
                // without one does not throw. The drawer still closes either way.
                if (browserIntent.resolveActivity(packageManager) != null) {
                    startActivity(browserIntent)
                }
                closeDrawer()
                return true
            }
            R.id.menu_drawer_item_5 -> {
                // Requests the update info and handles it on the main thread once loaded
                inAppUpdate.updateManager.appUpdateInfo.addOnSuccessListener(OnSuccessListener(UpdateInfoHandler(inAppUpdate, 1)))
                closeDrawer()
                return true
            }
            R.id.menu_drawer_item_6 -> {
                try {
                    // First tries the store app's own link scheme. If no activity handles it,
                    // ActivityNotFoundException is caught and the same app id is opened as a web
                    // address.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }
                closeDrawer()
                return true
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Edge-to-edge: transparent status bar, scrimmed navigation bar
        val darkModeCheck = SystemDarkModeCheck.INSTANCE
        val statusBarStyle = BarStyle(0, 0, darkModeCheck)
        val navigationBarStyle = BarStyle(BarScrims.LIGHT, BarScrims.DARK, darkModeCheck)
        val view = window.decorView
        val statusBarDark = darkModeCheck.invoke(view.resources) as Boolean
        val navigationBarDark = darkModeCheck.invoke(view.resources) as Boolean
        // The style applier is chosen by platform level, with a separate implementation from API
        // 29 (Q) up.
        val impl: BarStyleApplier =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) SystemBarStylerApi29() else SystemBarStyler()
        impl.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarDark, navigationBarDark)

        // Inflates activity_main and binds its required views
        val contentView = layoutInflater.inflate(R.layout.activity_main, null, false)
        // A missing required view stops creation with an exception that names the resource, rather
        // than failing later on a null.
        val navigationDrawer = ViewBindings.findChildViewById(contentView, R.id.drawer) as NavigationView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(R.id.drawer)
            )
        // The inflated root itself is the DrawerLayout, and it becomes the activity's content view
        // below.
        val drawerRoot = contentView as DrawerLayout
        val fragmentContainer =
            ViewBindings.findChildViewById(contentView, R.id.main_fragment_container) as FragmentContainerView?
                ?: throw NullPointerException(
                    "Missing required view with ID: " +
                        contentView.resources.getResourceName(R.id.main_fragment_container)
                )
        val toolbarTemplate = ViewBindings.findChildViewById<View>(contentView, R.id.template_toolbar)
            ?: throw NullPointerException(
                "Missing required view with ID: " + contentView.resources.getResourceName(R.id.template_toolbar)
            )
        val templateToolbar = ViewBindings.findChildViewById(toolbarTemplate, R.id.toolbar) as MaterialToolbar?
            ?: throw NullPointerException(
                "Missing required view with ID: " + toolbarTemplate.resources.getResourceName(R.id.toolbar)
            )
        binding = MainBinding(
            drawerRoot,
            navigationDrawer,
            drawerRoot,
            fragmentContainer,
            ToolbarBinding(toolbarTemplate as AppBarLayout, 3, templateToolbar)
        )
        setContentView(drawerRoot)

        // Looked up only after setContentView, once the container that holds the host fragment is
        // part of the activity. The cast fails if that fragment is not a NavHostFragment.
        val hostFragment = supportFragmentManager
            .findFragmentById(R.id.main_fragment_container)
        navController = (hostFragment as NavHostFragment).navController

        navController.addOnDestinationChangedListener(DestinationChangeHandler(this))

        val navigationView = binding.drawer as NavigationView
        // Keeps the menu's checked item in step with the current destination. The listener set on
        // the next line replaces the selection handling installed here, so taps go to
        // onNavigationItemSelected.
        NavigationUI.setupWithNavController(navigationView, navController)

        (binding.drawer as NavigationView).setNavigationItemSelectedListener(this)

        // From API 30 (R) the installer comes from getInstallSourceInfo, and older versions use
        // getInstallerPackageName. Items 5 and 6 are shown only when the recorded installer equals
        // this package name.
        val isCheckAllowed = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            packageManager.getInstallSourceInfo(packageName).installingPackageName == "com.android.vending"
        } else {
            packageManager.getInstallerPackageName(packageName) == "com.android.vending"
        }

        (binding.drawer as NavigationView).menu.findItem(R.id.menu_drawer_item_5).isVisible = isCheckAllowed
        (binding.drawer as NavigationView).menu.findItem(R.id.menu_drawer_item_6).isVisible = isCheckAllowed

        // The graph's start destination is the only top-level destination
        val openableLayout = binding.drawerLayout as DrawerLayout
        val topLevelDestinations = HashSet<Int>()
        topLevelDestinations.add(navController.graph.findStartDestination().id)
        // Passing the drawer layout makes the toolbar show a drawer button on the start
        // destination and an Up arrow on every other destination. For example, after item 2 opens
        // aboutFragment, the toolbar shows Up.
        val appBarConfiguration = AppBarConfiguration(topLevelDestinations, openableLayout)

        // Uses the toolbar as the support action bar
        val supportToolbar: Toolbar = (binding.templateToolbar as ToolbarBinding).toolbar as MaterialToolbar
        setSupportActionBar(supportToolbar)

        val navToolbar: Toolbar = (binding.templateToolbar as ToolbarBinding).toolbar as MaterialToolbar

        // Links the same toolbar instance that was just made the action bar, so its title and
        // navigation button follow destination changes.
        NavigationUI.setupWithNavController(navToolbar, navController, appBarConfiguration)

        ViewCompat.setOnApplyWindowInsetsListener(binding.mainFragmentContainer, InsetsListener(12))
        ViewCompat.setOnApplyWindowInsetsListener(binding.drawer, InsetsListener(13))

        val leaf = Leaf.Builder()
            .setNotificationTitle(getString(R.string.app_name))
            .setNotificationIcon(R.drawable.ic_exit_logo_white)
            .setDataMonitorEnabled(true)
            .build(this)

        root = Root.Builder()
            .setAppVersion("0.5.2")
            .build(this, leaf)

        // Gives root a reference to this activity's onLogout so it can run the sign-in redirect.
        root.onLogout = ::onLogout

        inAppUpdate = InAppUpdater(this, activityResultRegistry, ActivityCallback(4, this))
        // Registering as an observer lets the updater receive this activity's lifecycle events. It
        // is created after root, just before onCreate returns.
        lifecycle.addObserver(inAppUpdate)
    }

    /**
     * Closes every drawer of the layout, and is shared by all handled menu branches.
     */
    fun closeDrawer() {
        (binding.drawerLayout as DrawerLayout).closeDrawers()
    }

    /**
     * After logout (an empty session token) the user is taken to the sign-in screens. The token is
     * read again on each start: one who is on the sign-in screens already stays where they are.
     */
    fun onLogout() {
        // The check compares only the current destination's direct parent with auth_graph.
        if (navController.currentDestination?.parent?.id != R.id.auth_graph) {
            // Pops main_graph inclusively before entering auth_graph, so Back from the sign-in
            // screens cannot return to the main screens.
            navController.navigate(R.id.auth_graph, null, navOptions { popUpTo(R.id.main_graph) { inclusive = true } })
        }
    }
}
