/*
 * Lets a user set a new password with an e-mailed code and shows the outcome on screen. The
 * fragment checks that both fields are filled, shows a loading dialog on the button, and passes
 * the email argument, code and password to its view model. The view model calls Root.updateAccount
 * off the main thread and emits a ResetPasswordResult on a shared flow. The fragment collects that
 * flow for as long as its view lives.
 */
package com.solvator.ui.auth

import android.app.ProgressDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.viewbinding.ViewBinding
import com.dalnolor.leaf.BaseFragment
import com.dalnolor.leaf.FragmentResetPasswordBinding
import com.dalnolor.leaf.ResetPasswordResult
import com.dalnolor.leaf.UiStateCollector
import com.dalnolor.leaf.checkFilled
import com.dalnolor.leaf.input
import com.dalnolor.leaf.showLoading
import com.dalnolor.root.Root
import com.dalnolor.root.model.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Reset-password screen: the e-mailed code and a new password for the account of the "email"
 * argument. Each result goes to UiStateCollector (kind 4), which goes back on success.
 */
class ResetPasswordFragment : BaseFragment<FragmentResetPasswordBinding>() {
    var loadingDialog: ProgressDialog? = null
    private val viewModel: ResetPasswordViewModel by viewModels()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding =
        FragmentResetPasswordBinding(inflater, container)

    override fun onViewCreated(view: View) {
        // Collection runs in the view lifecycle's scope, so it ends when the view is destroyed and
        // starts again in the next onViewCreated.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.state.collect(UiStateCollector(4, this@ResetPasswordFragment)) }
        val binding = binding!!
        binding.submitButton.setOnClickListener {
            if (checkFilled(binding.code, binding.password)) {
                loadingDialog = showLoading(requireContext(), binding.submitButton)
                // A missing email argument becomes an empty string rather than throwing here.
                val email = requireArguments().getString("email").orEmpty()
                // The application context is passed, so the request running in viewModelScope
                // holds no reference to this fragment's activity.
                viewModel.reset(requireContext().applicationContext, email, binding.code.input, binding.password.input)
            }
        }
    }
}

/** Sets the new password with Root.updateAccount, the code as its reset token; one ResetPasswordResult per try. */
class ResetPasswordViewModel : ViewModel() {
    /**
     * With no replay, a result emitted while no collector is attached (between views, for example)
     * is never delivered later.
     */
    val state = MutableSharedFlow<ResetPasswordResult>()

    fun reset(context: Context, email: String, code: String, password: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = Root.updateAccount(context, email, password = password, resetToken = code)
            val result = when (response) {
                is Result.Ok -> ResetPasswordResult.SUCCESSFUL
                is Result.Err -> when (response.value.statusCode) {
                    // Each Err status maps to one result. For example, a code that was already
                    // used is answered with 406, as the tests show, and becomes INVALID_CODE; any
                    // status not listed gives OTHERS.
                    401 -> ResetPasswordResult.INVALID_USER
                    403 -> ResetPasswordResult.INVALID_API_KEY
                    406 -> ResetPasswordResult.INVALID_CODE
                    418 -> ResetPasswordResult.INVALID_REQUEST
                    else -> ResetPasswordResult.OTHERS
                }
            }
            state.emit(result)
        }
    }
}
