/*
 * Makes the window draw edge to edge and colors the status and navigation bars, taking each bar's
 * dark or light color according to its own dark flag. Icon appearance is set inversely to that
 * flag, so a dark bar is marked as not light and gets light icons.
 */
package com.dalnolor.leaf;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.jvm.internal.Intrinsics;

public final class SystemBarStyler implements BarStyleApplier {
    @Override
    public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
        Intrinsics.checkNotNullParameter(statusBarStyle, "statusBarStyle");
        Intrinsics.checkNotNullParameter(navigationBarStyle, "navigationBarStyle");
        Intrinsics.checkNotNullParameter(window, "window");
        Intrinsics.checkNotNullParameter(view, "view");
        // With decor fitting off, content extends behind the system bars, and views must handle
        // those insets themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor((statusBarIsDark ? statusBarStyle.darkColor : statusBarStyle.lightColor));
        window.setNavigationBarColor((navigationBarIsDark ? navigationBarStyle.darkColor : navigationBarStyle.lightColor));
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);

        // For example, statusBarIsDark true picks darkColor above and passes false here, so the
        // status icons are drawn light against the dark color.
        controller.setAppearanceLightStatusBars(!statusBarIsDark);
        controller.setAppearanceLightNavigationBars(!navigationBarIsDark);
    }

}
