/*
 * Handles the feedback screen's two buttons by kind. The submit path reads the form on the main
 * thread, sends it on the IO dispatcher inside the fragment's lifecycleScope, and toasts the
 * outcome. The privacy link starts a browser only when one can handle it.
 */
package com.dalnolor.leaf

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dalnolor.root.Root
import com.solvator.R
import com.solvator.ui.feedback.FeedbackFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The feedback form's clicks. Kind 0 (privacy_policy) opens the privacy policy in a browser; kind 1
 * (feedback_submit) sends the chosen category, the description, the app version and the e-mail
 * with Root.feedback, and tells whether it was sent.
 */
class FeedbackClickListener(private val fragment: FeedbackFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val context = fragment.requireContext()
        // Any other kind does nothing.
        when (kind) {
            0 -> openPrivacyPolicy(fragment)
            1 -> {
                val binding = fragment.binding!!
                val category = binding.issueCategory.text.toString()
                val description = binding.description.text.toString()
                val email = binding.email.text.toString()
                // versionName may be null, in which case an empty string is sent.
                val appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
                // The application context outlives the fragment, so the toast can still show after
                // the fragment's view is gone.
                val app = context.applicationContext
                fragment.lifecycleScope.launch {
                    val sent = try {
                        withContext(Dispatchers.IO) {
                            Root.feedback(app, description, versionTag = appVersion, contact = email, contactType = category)
                        }
                        true
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        false
                    }
                    val message = if (sent) R.string.feedback_sent else R.string.feedback_failed
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    companion object {
        const val PRIVACY_POLICY_URL = "https://www.vpnprovider.example/privacy"

        /** As with the drawer's FAQ link: with no app able to open the page, nothing happens. */
        fun openPrivacyPolicy(fragment: Fragment) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL))
            // resolveActivity returns null when no installed app handles the intent; without this
            // check, startActivity would throw ActivityNotFoundException.
            if (browserIntent.resolveActivity(fragment.requireContext().packageManager) != null) {
                fragment.startActivity(browserIntent)
            }
        }
    }
}
