/*
 * On submit, the fragment records the e-mail, shows a loading dialog and calls requestCode. The
 * view model maps Root's reply to a ForgetPasswordResult and emits it on a flow that the fragment
 * collects while its view lives.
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
import com.dalnolor.leaf.ForgetPasswordResult
import com.dalnolor.leaf.FragmentForgetPasswordBinding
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
 * Forgotten-password screen: it asks for a validation code to be e-mailed to the account. Each
 * result goes to UiStateCollector (kind 2), which opens the reset screen with [email] on success.
 */
class ForgetPasswordFragment : BaseFragment<FragmentForgetPasswordBinding>() {
    /**
     * Refers to the dialog of the latest submit; each submit replaces it.
     */
    var loadingDialog: ProgressDialog? = null

    /** The e-mail that the code was last asked for. */
    var email: String? = null
    private val viewModel: ForgetPasswordViewModel by viewModels()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding =
        FragmentForgetPasswordBinding(inflater, container)

    override fun onViewCreated(view: View) {
        // Launched in the view's lifecycle scope, so collection stops when the view is destroyed
        // and starts again with the next view.
        viewLifecycleOwner.lifecycleScope.launch { viewModel.state.collect(UiStateCollector(2, this@ForgetPasswordFragment)) }
        val binding = binding!!
        binding.submitButton.setOnClickListener {
            if (checkFilled(binding.email)) {
                // Set before the request is made, so it is in place when the result is collected.
                email = binding.email.input
                loadingDialog = showLoading(requireContext(), binding.submitButton)
                viewModel.requestCode(requireContext().applicationContext, binding.email.input)
            }
        }
    }
}

/** Asks Root for a validation code and emits one ForgetPasswordResult per request. */
class ForgetPasswordViewModel : ViewModel() {
    /**
     * No replay and no buffer: emit waits for the collectors, and when none is subscribed, for
     * example while no view exists, the result is dropped.
     */
    val state = MutableSharedFlow<ForgetPasswordResult>()

    fun requestCode(context: Context, email: String) {
        // viewModelScope keeps the request running across view rebuilds, and Dispatchers.IO runs
        // the Root call off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val result = when (val response = Root.requestValidationToken(context, email)) {
                is Result.Ok -> ForgetPasswordResult.SUCCESSFUL
                is Result.Err -> when (response.value.statusCode) {
                    // E.g. a 429 reply gives TOO_MANY_REQUESTS, while 500 or any other unlisted
                    // code gives OTHERS.
                    403 -> ForgetPasswordResult.INVALID_API_KEY
                    418 -> ForgetPasswordResult.INVALID_REQUEST
                    429 -> ForgetPasswordResult.TOO_MANY_REQUESTS
                    else -> ForgetPasswordResult.OTHERS
                }
            }
            state.emit(result)
        }
    }
}
