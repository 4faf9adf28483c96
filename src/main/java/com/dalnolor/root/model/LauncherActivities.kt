/*
 * Gives ReportUtils' untyped result a list type, both as a plain function and as an extension. The
 * unchecked cast does not check the elements, so a wrong element type fails only where an element
 * is used.
 */
package com.dalnolor.root.model

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

/** ReportUtils.getLauncherActivities, typed: Root calls it with the PackageManager, RootManager on it. */
@Suppress("UNCHECKED_CAST")
fun getLauncherActivities(packageManager: PackageManager): List<ResolveInfo> =
    ReportUtils.getLauncherActivities(packageManager) as List<ResolveInfo>

/**
 * On the JVM both functions would be static getLauncherActivities(PackageManager); the distinct
 * name avoids that clash.
 */
@JvmName("launcherActivitiesOf")
fun PackageManager.getLauncherActivities(): List<ResolveInfo> = getLauncherActivities(this)
