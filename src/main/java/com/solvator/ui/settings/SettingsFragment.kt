/*
 * Shows the settings screen and, when its row is tapped, opens the split-tunneling screen through
 * the navigation controller of the hosting graph.
 */
package com.solvator.ui.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding
import com.dalnolor.leaf.BaseFragment
import com.dalnolor.leaf.FragmentSettingsBinding
import com.solvator.R

/** The settings: the way to the split-tunneling screen. */
class SettingsFragment : BaseFragment<FragmentSettingsBinding>() {
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        // The binding is built by hand: the inflated root must be a LinearLayout or the cast
        // throws, and the split-tunneling row is looked up by its id.
        return FragmentSettingsBinding(view as LinearLayout, view.findViewById(R.id.settings_split_tunneling))
    }

    override fun onViewCreated(view: View) {
        binding!!.splitTunneling.setOnClickListener { findNavController().navigate(R.id.splitTunnelingFragment) }
    }
}
