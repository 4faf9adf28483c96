/*
 * Holds the two scrim colours as constants, with a private constructor so no instance can be made
 * outside the class.
 */
package com.dalnolor.leaf;

/** The navigation bar's default scrims in light and in dark mode (androidx.activity's defaults). */
public final class BarScrims {
    public static final int LIGHT = 0xE6FFFFFF;
    public static final int DARK = 0x801B1B1B;

    private BarScrims() {
    }
}
