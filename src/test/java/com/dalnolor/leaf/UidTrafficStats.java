/*
 * Shadows TrafficStats so that getUidRxBytes returns whatever a test stores in rxBytes, the same
 * value for every uid.
 */
package com.dalnolor.leaf;

import android.net.TrafficStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTrafficStats;

/** Robolectric reports no per-uid traffic; this lets a test set the bytes this app received. */
@Implements(TrafficStats.class)
public class UidTrafficStats extends ShadowTrafficStats {
    public static long rxBytes;

    @Implementation
    protected static long getUidRxBytes(int uid) {
        return rxBytes;
    }

    @Resetter
    public static void reset() {
        // Robolectric calls this between tests, so a value set by one test does not carry into the
        // next.
        rxBytes = 0;
    }
}
