/*
 * Gives the Snackbar action a listener, since a Snackbar shows no action button without one.
 */
package com.dalnolor.leaf

import android.view.View

/**
 * The split-tunneling message's action: a Snackbar hides itself on an action click, so there is
 * nothing more to do.
 */
class ClickListener : View.OnClickListener {
    override fun onClick(view: View) {
    }
}
