/*
 * Exposes the split-tunneling screen's app list and progress bar as @JvmField fields that Java
 * reads directly; getRoot returns the LinearLayout.
 */
package com.dalnolor.leaf

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.progressindicator.LinearProgressIndicator

/** View binding of layout/fragment_split_tunneling. */
class FragmentSplitTunnelingBinding(
    private val rootView: LinearLayout,
    @JvmField val appList: RecyclerView,
    @JvmField val progressBar: LinearProgressIndicator,
) : ViewBinding {
    override fun getRoot() = rootView
}
