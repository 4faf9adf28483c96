/*
 * On submit, if both fields are filled, the fragment shows a loading dialog and calls
 * LoginViewModel.login with the application context; results arrive through loginState.
 */
package com.solvator.ui.auth

import android.app.ProgressDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding
import com.dalnolor.leaf.BaseFragment
import com.dalnolor.leaf.FragmentLoginBinding
import com.dalnolor.leaf.LoginViewModel
import com.dalnolor.leaf.UiStateCollector
import com.dalnolor.leaf.checkFilled
import com.dalnolor.leaf.input
import com.dalnolor.leaf.showLoading
import com.solvator.R
import kotlinx.coroutines.launch

/**
 * Log-in screen: e-mail and password, with links to the sign-up and forgotten-password screens.
 * Each result goes to UiStateCollector (kind 3) while the view lives.
 */
class LoginFragment : BaseFragment<FragmentLoginBinding>() {
    /**
     * Holds the dialog of the latest login attempt; each submit replaces it.
     */
    var loadingDialog: ProgressDialog? = null
    private val viewModel: LoginViewModel by viewModels()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding =
        FragmentLoginBinding(inflater, container)

    override fun onViewCreated(view: View) {
        // Collection runs only while the view exists and starts again with each new view.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.loginState.collect(UiStateCollector(3, this@LoginFragment)) }
        val binding = binding!!
        binding.submitButton.setOnClickListener {
            if (checkFilled(binding.email, binding.password)) {
                loadingDialog = showLoading(requireContext(), binding.submitButton)
                // The application context, unlike the fragment, is not tied to this screen's
                // lifetime.
                viewModel.login(requireContext().applicationContext, binding.email.input, binding.password.input)
            }
        }
        // Both links navigate by destination id, so each id must be a destination reachable in the
        // current navigation graph, or navigate throws IllegalArgumentException.
        binding.signUp.setOnClickListener { findNavController().navigate(R.id.signUpFragment) }
        binding.forgetPassword.setOnClickListener { findNavController().navigate(R.id.forgetPasswordFragment) }
    }
}
