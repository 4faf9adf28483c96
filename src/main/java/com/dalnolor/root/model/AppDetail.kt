/*
 * Pairs an app's display name and package name with its icon.
 */
package com.dalnolor.root.model

import android.graphics.drawable.Drawable

data class AppDetail(
    val appName: String,
    val packageName: String,
    val icon: Drawable,
)
