/*
 * Inflates the about layout into its binding, then writes the installed version name into the
 * version text.
 */
package com.solvator.ui.about

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.dalnolor.leaf.BaseFragment
import com.dalnolor.leaf.FragmentAboutBinding
import com.solvator.R

/** The app's name and version. */
class AboutFragment : BaseFragment<FragmentAboutBinding>() {
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val view = inflater.inflate(R.layout.fragment_about, container, false)
        // The root view must be a LinearLayout, or this cast throws ClassCastException.
        return FragmentAboutBinding(view as LinearLayout, view.findViewById(R.id.about_name), view.findViewById(R.id.about_version))
    }

    override fun onViewCreated(view: View) {
        val context = requireContext()
        // Flags 0 asks only for the basic package info, which already carries versionName.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        binding!!.version.text = getString(R.string.about_version, version)
    }
}
