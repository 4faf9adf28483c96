/*
 * Carries one system bar's two colours and its dark-mode test as final fields for a
 * BarStyleApplier to choose from.
 */
package com.dalnolor.leaf;

import android.content.res.Resources;

import kotlin.jvm.functions.Function1;

/**
 * A system bar's style that follows the system's dark mode (androidx.activity's
 * SystemBarStyle.auto): its scrim colour in light and in dark mode, and the dark-mode check.
 */
public final class BarStyle {
    public final int lightColor;
    public final int darkColor;
    /**
     * Given the current Resources, this tells whether dark mode is on, which decides between
     * darkColor and lightColor.
     */
    public final Function1<Resources, Boolean> detectDarkMode;

    public BarStyle(int lightColor, int darkColor, Function1<Resources, Boolean> detectDarkMode) {
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        this.detectDarkMode = detectDarkMode;
    }
}
