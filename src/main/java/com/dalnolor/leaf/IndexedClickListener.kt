/*
 * Dispatches clicks by kind to the screen stored in capture: kind 1 toggles the connection, and
 * kind 5 checks and submits the sign-up form. Any other kind ignores the click. capture is cast to
 * the screen type its kind expects, so a listener made with a mismatched kind and screen throws
 * ClassCastException on the first click.
 */
package com.dalnolor.leaf

import android.view.View
import com.solvator.R
import com.solvator.ui.auth.SignUpFragment
import com.solvator.ui.connection.ConnectionFragment

/** The screens' click handlers, one per kind; the capture is the screen that set it. */
class IndexedClickListener(private val kind: Int, private val capture: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // The connection screen's power card connects when disconnected, else disconnects.
            1 -> (capture as ConnectionFragment).root.toggle()
            // Sign-up submit: a field left empty, or a confirmation unlike the password, is marked
            // on its field and nothing is sent; else the view model creates the account.
            5 -> {
                val fragment = capture as SignUpFragment
                // The !! assumes the click arrives while the screen's view, and so its binding, is
                // alive.
                val binding = fragment.binding!!
                var valid = checkFilled(binding.email, binding.password, binding.confirmPassword)
                // An empty confirmation is left to checkFilled. For example, password "abc" with
                // confirmation "abd" sets the mismatch error and clears valid, so nothing is sent
                // even though every field is filled.
                if (binding.confirmPassword.input.isNotEmpty() && binding.confirmPassword.input != binding.password.input) {
                    binding.confirmPassword.error = view.context.getString(R.string.auth_passwords_differ)
                    valid = false
                }
                if (valid) {
                    val context = fragment.requireContext()
                    // The dialog is kept on the fragment; the sign-up result arrives later through
                    // the view model's signUpState, not from this call.
                    fragment.loadingDialog = showLoading(context, binding.submitButton)
                    fragment.viewModel.value
                        .signUp(context.applicationContext, binding.email.input, binding.password.input)
                }
            }
        }
    }
}
