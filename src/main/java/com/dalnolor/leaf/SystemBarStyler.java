package com.dalnolor.leaf;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class SystemBarStyler implements BarStyleApplier {
    @Override
    public void apply(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
        Checks.checkParameter(statusBarStyle, "statusBarStyle");
        Checks.checkParameter(navigationBarStyle, "navigationBarStyle");
        Checks.checkParameter(window, "window");
        Checks.checkParameter(view, "view");
        // Content is laid out edge to edge, so the colors set below show as the bar backgrounds.
        Checks.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor((statusBarIsDark ? statusBarStyle.darkColor : statusBarStyle.lightColor));
        window.setNavigationBarColor((navigationBarIsDark ? navigationBarStyle.darkColor : navigationBarStyle.lightColor));
        KeyboardController compat = new KeyboardController(view);
        InsetsController controller;
        // The insets controller is chosen by API level: 35 and up, 30 to 34, and older.
        if (Build.VERSION.SDK_INT >= 35) {
            controller = new InsetsControllerApi35(window, compat);
        } else if (Build.VERSION.SDK_INT >= 30) {
            controller = new InsetsControllerApi30(window, compat);
        } else {
            controller = new InsetsControllerLegacy(window, compat);
        }

        // The light-bar flags are the inverse of the dark flags. A dark bar gets light-bar false,
        // which gives light icons against it.
        controller.setLightStatusBars(!statusBarIsDark);
        controller.setLightNavigationBars(!navigationBarIsDark);
    }

}
