package com.dalnolor.leaf

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.navigation.fragment.findNavController
import com.solvator.R
import com.solvator.ui.policy.PolicyFragment

/**
 * The policy screen's clicks. Kind 0 (privacy_policy) opens the privacy policy in a browser, kind
 * 1 (agree) goes on to the log-in screen and kind 2 (disagree) leaves the app.
 */
class PolicyClickListener(private val fragment: PolicyFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(FeedbackClickListener.PRIVACY_POLICY_URL))
                // The same page as the feedback screen's link; with no app able to open it, the tap does nothing.
                if (browserIntent.resolveActivity(fragment.requireContext().packageManager) != null) {
                    fragment.startActivity(browserIntent)
                }
            }
            1 -> fragment.findNavController().navigate(R.id.loginFragment)
            2 -> fragment.requireActivity().finish()
        }
    }
}
