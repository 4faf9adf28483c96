package com.dalnolor.leaf

import android.view.View

/**
 * Click listeners that capture nothing, by kind. Kind 1 is the split-tunneling message's action:
 * a Snackbar hides itself on an action click, so there is nothing more to do.
 */
class ClickListener(private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
    }
}
