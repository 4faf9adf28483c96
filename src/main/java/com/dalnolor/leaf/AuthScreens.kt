/*
 * Provides the helpers the sign-in forms call before a request and when it ends, all acting on
 * views the caller passes in.
 */
package com.dalnolor.leaf

import android.app.ProgressDialog
import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.solvator.R

// What the sign-in screens share: the message dialog as UiStateCollector calls it, and the submit
// steps of each form (its fields filled, then the loading dialog).

/** A dialog with [title] and [message] and an OK button. */
fun showMessageDialog(fragment: Fragment, @StringRes title: Int, @StringRes message: Int) {
    MaterialAlertDialogBuilder(fragment.requireContext())
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}

/** The text entered in a form field. */
val TextInputLayout.input: String
    get() = editText!!.text.toString()

/** Marks each empty field as required and clears the mark of the others; true when all are filled. */
fun checkFilled(vararg fields: TextInputLayout): Boolean {
    for (field in fields) {
        // Every field gets its mark rather than stopping at the first empty one, so all missing
        // fields show at once; with email filled and password empty, for example, only password is
        // marked.
        field.error = if (field.input.isEmpty()) field.context.getString(R.string.auth_required) else null
    }
    // Reads the marks just set, so the result matches what the user sees.
    return fields.all { it.error == null }
}

/** Disables [submit] and shows the loading dialog, until UiStateCollector handles the result. */
fun showLoading(context: Context, submit: View): ProgressDialog {
    submit.isEnabled = false
    // The caller keeps the returned dialog to dismiss it; the null title leaves only the message
    // shown.
    return ProgressDialog.show(context, null, context.getString(R.string.auth_wait))
}
