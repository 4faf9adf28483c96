/*
 * Holds the account screen's root with its fields and its buttons for sending the code, updating
 * and logging out; all views come in through the constructor, and getRoot returns the ScrollView
 * it was given.
 */
package com.dalnolor.leaf

import android.widget.ScrollView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

/** View binding of layout/fragment_account. */
class FragmentAccountBinding(
    private val rootView: ScrollView,
    @JvmField val email: TextInputEditText,
    @JvmField val sendCode: MaterialButton,
    @JvmField val code: TextInputEditText,
    @JvmField val password: TextInputEditText,
    @JvmField val update: MaterialButton,
    @JvmField val logout: MaterialButton,
) : ViewBinding {
    override fun getRoot() = rootView
}
