/*
 * Three small function objects feed a view-model lookup: one gives the owner, one reads the store
 * or the creation extras from it, and one picks the factory. Each reads the owner only when
 * invoked.
 */
package com.dalnolor.leaf

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

// The producers that a screen's view-model delegate (ViewModelLazy) is built from, as a fragment's
// `by viewModels()` makes them: the owner is the fragment, read once through a lazy value.

/** Kind 8 gives the captured fragment as the owner; kind 9 calls the captured owner producer. */
class OwnerLambda(private val kind: Int, private val capture: Any) : () -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (kind) {
        // Returned as is, without a type check.
        8 -> capture
        else -> (capture as () -> Any?).invoke()
    }
}

/** Kind 6 gives the owner's view-model store; kind 7 its default creation extras, or none. */
class LazyAccessor(private val owner: Lazy<*>, private val kind: Int) : () -> Any {
    /**
     * Every kind but 6 takes the extras branch.
     */
    override fun invoke(): Any = when (kind) {
        // Throws ClassCastException if the owner is not a ViewModelStoreOwner; reading owner.value
        // computes the lazy owner on first use.
        6 -> (owner.value as ViewModelStoreOwner).viewModelStore
        else -> (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}

/** Its one kind, 5, gives the owner's default view-model factory, else the fragment's. */
class ViewModelProviderLambda(
    private val fragment: Fragment,
    @Suppress("UNUSED_PARAMETER") kind: Int,
    private val owner: Lazy<*>,
) :
    () -> ViewModelProvider.Factory {
    /**
     * An owner without a default factory, such as a plain ViewModelStoreOwner, falls back to the
     * fragment's own factory.
     */
    override fun invoke(): ViewModelProvider.Factory =
        (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
}
