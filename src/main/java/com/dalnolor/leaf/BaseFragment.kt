/*
 * Gives every screen a binding that is held only while its view exists. onCreateView stores the
 * subclass's binding and returns its root, onViewCreated forwards to a one-argument hook, and
 * onDestroyView drops the reference so the destroyed views are not kept.
 */
package com.dalnolor.leaf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/** The screens' base: the binding lives from onCreateView to onDestroyView. */
abstract class BaseFragment<T : ViewBinding> : Fragment() {
    @JvmField
    var binding: T? = null

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding

    open fun onViewCreated(view: View) {
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast to T is not checked at runtime; a createBinding that returns another binding
        // type fails later, wherever binding is used as T.
        binding = createBinding(inflater, container) as T
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewCreated(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }
}
