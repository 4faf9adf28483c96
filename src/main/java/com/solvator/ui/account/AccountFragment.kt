/*
 * Binds the account layout and wires three buttons. Sending a code calls Root directly, updating
 * goes through AccountUpdateModel, whose results come back as toasts, and logging out calls
 * Root.logout.
 */
package com.solvator.ui.account

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.dalnolor.leaf.AccountUpdateModel
import com.dalnolor.leaf.BaseFragment
import com.dalnolor.leaf.FragmentAccountBinding
import com.dalnolor.root.Root
import com.dalnolor.root.model.Result
import com.solvator.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The signed-in account: a new e-mail or password, authorised by a code sent to the account's
 * e-mail, and logging out. After a logout MainActivity's onLogout leads to the sign-in screens.
 */
class AccountFragment : BaseFragment<FragmentAccountBinding>() {
    /**
     * The model lives in this fragment's ViewModelStore, so it survives configuration changes.
     */
    private val model: AccountUpdateModel by viewModels()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        val view = inflater.inflate(R.layout.fragment_account, container, false)
        return FragmentAccountBinding(
            view as ScrollView,
            view.findViewById(R.id.account_email),
            view.findViewById(R.id.account_send_code),
            view.findViewById(R.id.account_code),
            view.findViewById(R.id.account_password),
            view.findViewById(R.id.account_update),
            view.findViewById(R.id.account_logout),
        )
    }

    override fun onViewCreated(view: View) {
        val binding = binding!!
        // The application context is captured, so the toasts and Root calls hold no reference to
        // the fragment or its views.
        val context = requireContext().applicationContext
        val show = { message: Int -> Toast.makeText(context, message, Toast.LENGTH_LONG).show() }
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // rebuilt view does not add a second one.
        model.results.observe(viewLifecycleOwner) { show(it.messageRes) }

        binding.sendCode.setOnClickListener {
            val email = binding.email.text.toString().trim()
            lifecycleScope.launch {
                // The is check applies to withContext's result: only Result.Ok counts as sent, and
                // every Result.Err shows the failure toast.
                val sent = withContext(Dispatchers.IO) { Root.requestValidationToken(context, email) } is Result.Ok
                // After withContext the coroutine is back on lifecycleScope's main dispatcher,
                // where the toast is shown.
                show(if (sent) R.string.account_code_sent else R.string.account_code_not_sent)
            }
        }
        binding.update.setOnClickListener {
            // The e-mail and code are trimmed, but the password is passed as typed, so spaces in
            // it count.
            model.update(
                context,
                binding.email.text.toString().trim(),
                binding.password.text.toString(),
                binding.code.text.toString().trim()
            )
        }
        binding.logout.setOnClickListener {
            lifecycleScope.launch { Root.logout(context) }
        }
    }
}
