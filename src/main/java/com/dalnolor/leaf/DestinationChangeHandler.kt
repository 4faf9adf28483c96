/*
 * Switches the main screen's toolbar and drawer as navigation moves into and out of the sign-in
 * graph.
 */
package com.dalnolor.leaf

import android.os.Bundle
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.solvator.R
import com.solvator.ui.MainActivity

/**
 * The sign-in screens (auth_graph) show neither the toolbar nor the drawer; every other screen
 * shows the toolbar and lets the drawer open.
 */
class DestinationChangeHandler(private val activity: MainActivity) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        // Only the immediate parent graph is compared, so a destination with a null parent, or one
        // inside a graph nested under auth_graph, counts as outside sign-in.
        val signIn = destination.parent?.id == R.id.auth_graph
        activity.binding.templateToolbar.toolbar.visibility = if (signIn) View.GONE else View.VISIBLE
        activity.binding.drawerLayout.setDrawerLockMode(
            if (signIn) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED
        )
    }
}
