package com.solvator.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory

/**
 * A destination whose screen is not written yet shows an empty fragment, so that MainActivity's own
 * jobs run before every screen of its navigation graph exists. Set before the activity is created.
 */
object UnwrittenScreens : FragmentFactory() {
    override fun instantiate(classLoader: ClassLoader, className: String): Fragment = try {
        super.instantiate(classLoader, className)
    } catch (e: Fragment.InstantiationException) {
        Fragment()
    }
}
