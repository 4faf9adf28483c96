package com.dalnolor.leaf

import android.view.View

/** The screens' click handlers, one per kind; the capture is the screen that set it. */
class IndexedClickListener(private val kind: Int, private val capture: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
        }
    }
}
