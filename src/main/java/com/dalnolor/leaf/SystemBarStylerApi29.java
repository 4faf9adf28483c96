/*
 * Draws the window under both system bars, clears their colours and sets the icon colours from the
 * two dark flags.
 */
package com.dalnolor.leaf;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.annotation.RequiresApi;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * The edge-to-edge step from API 29. Styles that follow the system's dark mode leave both bars
 * transparent; the system then keeps the navigation bar readable with its own contrast scrim.
 */
@RequiresApi(29)
public final class SystemBarStylerApi29 implements BarStyleApplier {
    @Override
    public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
        // Content is no longer inset for the bars, so views must apply the insets themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(true);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
        // Light appearance means dark icons, so a dark bar gets light icons: statusBarIsDark true
        // passes false here, and the same holds for the navigation bar.
        controller.setAppearanceLightStatusBars(!statusBarIsDark);
        controller.setAppearanceLightNavigationBars(!navigationBarIsDark);
    }
}
