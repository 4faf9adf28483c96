/*
 * Takes both bar styles, plus whether each bar's content is currently dark, and applies them to a
 * window and its view in one call.
 */
package com.dalnolor.leaf;

import android.view.View;
import android.view.Window;

/**
 * Lays a window out edge to edge and styles its system bars (androidx.activity's edge-to-edge
 * step, one implementation per API level).
 */
public interface BarStyleApplier {
    void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark);
}
