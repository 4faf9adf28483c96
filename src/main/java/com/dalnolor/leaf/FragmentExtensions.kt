/*
 * Holds a top-level Fragment extension; JvmName lets Java call it as
 * FragmentExtensions.doOnView(fragment, action).
 */
@file:JvmName("FragmentExtensions")

package com.dalnolor.leaf

import android.view.View
import androidx.fragment.app.Fragment

/** Runs [action] on the fragment's view; without a view (before onCreateView, after onDestroyView) there is nothing to do. */
fun Fragment.doOnView(action: (View) -> Unit) {
    view?.let(action)
}
