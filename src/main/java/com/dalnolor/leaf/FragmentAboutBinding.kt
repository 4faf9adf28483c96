/*
 * Holds the about screen's root layout with its name and version text views, each given to the
 * constructor.
 */
package com.dalnolor.leaf

import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** View binding of layout/fragment_about. */
class FragmentAboutBinding(
    private val rootView: LinearLayout,
    @JvmField val name: TextView,
    @JvmField val version: TextView,
) : ViewBinding {
    override fun getRoot() = rootView
}
