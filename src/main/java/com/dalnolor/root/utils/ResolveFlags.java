/*
 * Builds the ResolveInfoFlags value 0, meaning no flags, for API 33 queries.
 */
package com.dalnolor.root.utils;

import android.content.pm.PackageManager;

public abstract class ResolveFlags {
    public static PackageManager.ResolveInfoFlags defaultResolveFlags() {
        return PackageManager.ResolveInfoFlags.of(0L);
    }
}
