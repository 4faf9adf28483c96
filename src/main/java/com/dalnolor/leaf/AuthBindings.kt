/*
 * Holds typed references to each sign-in layout's views, so the fragments reach them without
 * repeated lookups. The policy and sign-up bindings take views their fragments have already found.
 * The login, forgotten-password and reset bindings look theirs up once, in property initializers,
 * from a root that their secondary constructor inflates. getRoot returns that root, the view a
 * fragment hands back from onCreateView.
 */
package com.dalnolor.leaf

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout
import com.solvator.R

// View bindings of the sign-in screens' layouts. PolicyFragment and SignUpFragment bind theirs
// themselves; the others inflate theirs here.

/** layout/fragment_policy (its logo is looked up but not kept). */
class FragmentPolicyBinding(
    private val rootView: ConstraintLayout,
    @JvmField val agree: MaterialButton,
    @JvmField val disagree: MaterialButton,
    @JvmField val privacyPolicy: TextView,
) : ViewBinding {
    override fun getRoot() = rootView
}

/** layout/fragment_sign_up. */
class FragmentSignUpBinding(
    private val rootView: LinearLayout,
    @JvmField val confirmPassword: TextInputLayout,
    @JvmField val email: TextInputLayout,
    @JvmField val password: TextInputLayout,
    @JvmField val submitButton: MaterialButton,
) : ViewBinding {
    override fun getRoot() = rootView
}

/** layout/fragment_login, with its links to sign-up and to the forgotten-password screen. */
class FragmentLoginBinding(private val rootView: View) : ViewBinding {
    /**
     * findViewById runs in the property initializers, so a layout that lacks any of these ids
     * gives a null where Kotlin expects a non-null view, and construction fails at once with a
     * NullPointerException.
     */
    @JvmField val email: TextInputLayout = rootView.findViewById(R.id.email)
    @JvmField val password: TextInputLayout = rootView.findViewById(R.id.password)
    @JvmField val submitButton: MaterialButton = rootView.findViewById(R.id.submit_button)
    @JvmField val signUp: TextView = rootView.findViewById(R.id.sign_up)
    @JvmField val forgetPassword: TextView = rootView.findViewById(R.id.forget_password)

    /**
     * Inflates with attachToRoot false, so the container only supplies layout params, and the
     * fragment manager adds the view itself.
     */
    constructor(inflater: LayoutInflater, container: ViewGroup?) :
        this(inflater.inflate(R.layout.fragment_login, container, false))

    override fun getRoot() = rootView
}

/** layout/fragment_forget_password. */
class FragmentForgetPasswordBinding(private val rootView: View) : ViewBinding {
    /**
     * The same email id is looked up here as in the login layout; each binding searches only its
     * own root, so the ids do not clash.
     */
    @JvmField val email: TextInputLayout = rootView.findViewById(R.id.email)
    @JvmField val submitButton: MaterialButton = rootView.findViewById(R.id.submit_button)

    constructor(inflater: LayoutInflater, container: ViewGroup?) :
        this(inflater.inflate(R.layout.fragment_forget_password, container, false))

    override fun getRoot() = rootView
}

/** layout/fragment_reset_password. */
class FragmentResetPasswordBinding(private val rootView: View) : ViewBinding {
    @JvmField val code: TextInputLayout = rootView.findViewById(R.id.code)
    @JvmField val password: TextInputLayout = rootView.findViewById(R.id.password)
    @JvmField val submitButton: MaterialButton = rootView.findViewById(R.id.submit_button)

    constructor(inflater: LayoutInflater, container: ViewGroup?) :
        this(inflater.inflate(R.layout.fragment_reset_password, container, false))

    override fun getRoot() = rootView
}
