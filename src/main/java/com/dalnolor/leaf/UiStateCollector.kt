/*
 * Collects values in one of several behaviours picked by kind. Kind 0 unwraps store states into
 * plain values for a downstream collector. Kind 1 refreshes a store's cache unless the store has
 * reached its final state. Kinds 2 to 4, and every other kind, handle the result of one auth
 * screen. Each of these first puts the screen back into an idle state, then navigates on success
 * or shows a message dialog built from the result's messageRes.
 */
package com.dalnolor.leaf

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import com.dalnolor.leaf.AnyFlowCollector as FlowCollector
import com.solvator.R
import com.solvator.ui.auth.ForgetPasswordFragment
import com.solvator.ui.auth.LoginFragment
import com.solvator.ui.auth.ResetPasswordFragment
import com.solvator.ui.auth.SignUpFragment

/**
 * Collectors for store states and auth screen results; [kind] picks the behaviour.
 */
class UiStateCollector(val kind: Int, val target: Any?) : FlowCollector {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val downstream = target as FlowCollector
                // Only DataState reaches downstream; a ReadErrorState rethrows its stored error
                // into the collecting coroutine, and FinalState or UninitializedState end
                // collection with IllegalStateException.
                when (val state = value as StoreState) {
                    is ReadErrorState -> throw state.error
                    is DataState -> downstream.emit(state.value)
                    is FinalState, is UninitializedState -> throw IllegalStateException(
                        "This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542"
                    )
                }
            }
            1 -> {
                val store = target as DataStoreImpl
                // A store already in FinalState is left untouched, so updateCache never runs on it
                // from here.
                if (store.cache.currentState !is FinalState) {
                    DataStoreImpl.updateCache(store, true)
                }
            }
            2 -> {
                val result = value as ForgetPasswordResult
                val fragment = target as ForgetPasswordFragment
                // Dismissing the dialog and re-enabling the button come before the branch, so
                // success and failure both leave the screen usable; binding!! throws if the view
                // has already been destroyed.
                fragment.loadingDialog?.dismiss()
                fragment.binding!!.submitButton.isEnabled = true
                if (result == ForgetPasswordResult.SUCCESSFUL) {
                    // Navigate to reset password screen with the entered email
                    val navController = fragment.findNavController()
                    val bundle = Bundle().apply {
                        putString("email", fragment.email)
                    }
                    // The email is passed under the key "email" so the reset screen can read it;
                    // the null third argument means no navigation options.
                    navController.navigate(R.id.action_forgetPasswordFragment_to_resetPasswordFragment, bundle, null)
                } else {
                    showMessageDialog(fragment, R.string.forget_password, result.messageRes)
                }
            }
            3 -> {
                val result = value as LoginResult
                val fragment = target as LoginFragment
                fragment.loadingDialog?.dismiss()
                fragment.binding!!.submitButton.isEnabled = true
                if (result == LoginResult.SUCCESSFUL) {
                    // Popping up to auth_graph inclusively removes the whole auth flow from the
                    // back stack, so Back from main_graph does not return to the login screen.
                    fragment.findNavController().navigate(
                        R.id.main_graph, null,
                        navOptions { popUpTo(R.id.auth_graph) { inclusive = true } }
                    )
                } else {
                    showMessageDialog(fragment, R.string.login, result.messageRes)
                }
            }
            4 -> {
                val result = value as ResetPasswordResult
                val fragment = target as ResetPasswordFragment
                fragment.loadingDialog?.dismiss()
                fragment.binding!!.submitButton.isEnabled = true
                if (result == ResetPasswordResult.SUCCESSFUL) {
                    // On success the reset screen just closes, returning to whatever destination
                    // lies beneath it.
                    fragment.findNavController().popBackStack()
                } else {
                    showMessageDialog(fragment, R.string.reset_password, result.messageRes)
                }
            }
            else -> {
                // Every kind other than 0 to 4 lands here, so a value that is not a SignUpResult
                // fails the cast with ClassCastException.
                val result = value as SignUpResult
                val fragment = target as SignUpFragment
                fragment.loadingDialog?.dismiss()
                fragment.binding!!.submitButton.isEnabled = true
                if (result == SignUpResult.SUCCESSFUL) {
                    fragment.findNavController().navigate(
                        R.id.main_graph, null,
                        navOptions { popUpTo(R.id.auth_graph) { inclusive = true } }
                    )
                } else {
                    showMessageDialog(fragment, R.string.sign_up, result.messageRes)
                }
            }
        }
    }
}
