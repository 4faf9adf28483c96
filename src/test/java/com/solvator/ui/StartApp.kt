/*
 * Launches the app the way the launcher does: it resolves the package's launch intent and builds
 * whichever activity class that intent names. It then reports the first screen as its navigation
 * destination, its visible texts and a PNG drawn from the decor view. The texts helper walks the
 * view tree depth-first and keeps only the non-blank text of TextViews that are shown.
 */
package com.solvator.ui

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric as Android does from the launcher, prints what its first screen
 * shows and writes a screenshot of the window to target/first-screen.png (see the README).
 * Not a test: surefire runs it only when asked, `mvn -q -o test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // Installed from a file, not from the store.
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, null, null)
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(activityClass, launch)
        val activity = controller.setup().get()
        // This runs posted work, such as the first navigation, before the screen is read.
        shadowOf(Looper.getMainLooper()).idle()

        val window = activity.window.decorView
        println("Started ${launch.component!!.flattenToShortString()}")
        (activity as? MainActivity)?.navController?.currentDestination?.let {
            println("Screen: ${it.displayName} (${it.label ?: "no title"})")
        }
        println("Shows:")
        texts(window).forEach { println("  $it") }
        // The bitmap takes the decor view's laid-out size. Android's createBitmap throws if the
        // width or height is 0.
        val screenshot = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(screenshot))
        val file = File("target/first-screen.png").absoluteFile
        // For PNG, which is lossless, the quality value 100 is ignored.
        file.outputStream().use { screenshot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file (${window.width}x${window.height})")
    }

    private fun texts(view: View): List<String> = when {
        // isShown is false if any ancestor is hidden, so a hidden group drops its whole subtree at
        // once.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }
}
