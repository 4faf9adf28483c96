/*
 * Static helpers that format the current time, list the launcher activities a PackageManager
 * reports, and check whether a Response status code is in the 2xx range.
 */
package com.dalnolor.root.model;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;
import com.dalnolor.root.utils.ResolveFlags;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class ReportUtils {
    public static String currentTimestamp() {
        // Fixing the US locale keeps the digits and separators the same whatever the device's
        // default locale is; the time zone is still the default one.
        Locale locale = Locale.US;
        Intrinsics.checkNotNullExpressionValue(locale, "US");
        String sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(new Date());
        Intrinsics.checkNotNullExpressionValue(sdf, "format(...)");
        return sdf;
    }

    public static final List getLauncherActivities(PackageManager packageManager) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        // API 33 and later use the ResolveInfoFlags overload and older versions use the int
        // overload, both with no flags set.
        if (Build.VERSION.SDK_INT >= 33) {
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, ResolveFlags.defaultResolveFlags());
            Intrinsics.checkNotNull(list);
            return list;
        }
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        Intrinsics.checkNotNull(list);
        return list;
    }

    public static final boolean isSuccessful(Response<? extends Object> response) {
        Intrinsics.checkNotNullParameter(response, "<this>");
        int statusCode = response.getStatusCode();
        // Half-open range from 200 to 299, so 204 passes and 300 fails.
        return 200 <= statusCode && statusCode < 300;
    }
}
