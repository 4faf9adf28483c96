/*
 * Answers whether notifications may be posted now, so a caller can decide whether to ask for
 * POST_NOTIFICATIONS first. The private constructor leaves only the static method.
 */
package com.dalnolor.leaf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/** Runtime permission checks. */
final class Permissions {
    private Permissions() {
    }

    /** Notifications need no permission before API 33. */
    static boolean canPostNotifications(Context context) {
        // For example, API 32 returns true without a check, and API 34 with the permission denied
        // returns false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }
}
