/*
 * Keeps the submit button in step with the description as the user types; only afterTextChanged
 * acts.
 */
package com.dalnolor.leaf

import android.text.Editable
import android.text.TextWatcher
import com.solvator.ui.feedback.FeedbackFragment

/** Enables the feedback form's submit only while the description has text. */
class DescriptionWatcher(private val fragment: FeedbackFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Blank text, such as only spaces, counts as empty, and once the view is destroyed binding
        // is null and nothing changes.
        fragment.binding?.submit?.isEnabled = !s.isNullOrBlank()
    }
}
