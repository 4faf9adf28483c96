/*
 * Pads a view by the system bars each time insets are applied, choosing the edges by kind.
 */
package com.dalnolor.leaf

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/**
 * Pads a view by the system bars, as MainActivity lays its window out edge to edge. [kind] 12 is
 * the fragment container below the app bar (sides and bottom), 13 the drawer (start, top, bottom).
 */
class InsetsListener(private val kind: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Any kind other than 12 gets the drawer's padding. For example, with bars of left 0, top
        // 63, right 0 and bottom 42, kind 12 pads (0, 0, 0, 42) and another kind pads (0, 63, 0,
        // 42).
        if (kind == 12) {
            view.setPadding(bars.left, 0, bars.right, bars.bottom)
        } else {
            view.setPadding(bars.left, bars.top, 0, bars.bottom)
        }
        // The insets are returned unconsumed, so child views and other listeners still receive
        // them.
        return insets
    }
}
