/*
 * Exposes the settings screen's views as fields; @JvmField makes splitTunneling a plain public
 * field for Java, with no getter.
 */
package com.dalnolor.leaf

import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** View binding of layout/fragment_settings. */
class FragmentSettingsBinding(
    private val rootView: LinearLayout,
    @JvmField val splitTunneling: TextView,
) : ViewBinding {
    override fun getRoot() = rootView
}
