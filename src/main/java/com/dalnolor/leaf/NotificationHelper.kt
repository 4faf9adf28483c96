/*
 * Creates the foreground notification's low-importance channel whenever a helper is built. It
 * exposes a builder preset with title, small icon and ongoing, so that a user cannot swipe the
 * notification away. Callers add content and build from it.
 */
package com.dalnolor.leaf

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/** The foreground notification's channel and builder, with the title and icon Leaf.Builder set. */
class NotificationHelper(context: Context, title: String, icon: Int) {
    @JvmField val builder: NotificationCompat.Builder

    init {
        // Creating a channel whose id already exists does not add a second one; the same id is
        // used on every run.
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW).setName(title).build()
        )
        builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setContentTitle(title)
            .setSmallIcon(icon)
            .setOngoing(true)
    }

    private companion object {
        const val CHANNEL_ID = "leaf"
    }
}
