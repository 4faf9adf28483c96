/*
 * Routes the policy screen's three buttons through one listener class by kind; any other kind
 * ignores the click.
 */
package com.dalnolor.leaf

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
            // The same page as the feedback screen's link.
            0 -> FeedbackClickListener.openPrivacyPolicy(fragment)
            1 -> fragment.findNavController().navigate(R.id.loginFragment)
            // Finishing the activity leaves the whole app, not just this screen.
            2 -> fragment.requireActivity().finish()
        }
    }
}
