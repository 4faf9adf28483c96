/*
 * Promotes LeafService to the foreground with the special-use type; ServiceCompat passes the type
 * only on versions that accept one.
 */
package com.dalnolor.leaf;

import android.app.Notification;
import android.content.pm.ServiceInfo;

import androidx.core.app.ServiceCompat;

/** startForeground with the service type that API 34 requires. */
final class ForegroundCompat {
    private ForegroundCompat() {
    }

    static void startForeground(LeafService service, Notification notification) {
        ServiceCompat.startForeground(service, 2222, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    }
}
