/*
 * Tests each sign-in flow end to end, starting from a signed-out app on the policy screen. The
 * helpers find views only inside the current fragment's view, type into the EditText of
 * TextInputLayout fields, click and idle, and read the message dialog and then close it. Accounts
 * a test needs are made directly through Root beforehand, so the UI meets them only as existing
 * accounts. The requests helper counts log lines, which lets a test prove that a rejected form
 * sent nothing.
 */
package com.solvator.ui.auth

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dalnolor.leaf.FeedbackClickListener
import com.dalnolor.leaf.currentScreen
import com.dalnolor.leaf.emailedCode
import com.dalnolor.leaf.idle
import com.dalnolor.leaf.idleUntil
import com.dalnolor.leaf.installBrowser
import com.dalnolor.leaf.launchApp
import com.dalnolor.leaf.newEmail
import com.dalnolor.leaf.rootServer
import com.dalnolor.root.Root
import com.dalnolor.root.model.Result
import com.dalnolor.root.storage.getSessionToken
import com.google.android.material.textfield.TextInputLayout
import com.solvator.R
import com.solvator.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The sign-in screens' jobs, from a signed-out start of the app, against the stand-in root server. */
@RunWith(RobolectricTestRunner::class)
class SignInScreensTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var activity: MainActivity

    /**
     * The value is read again on every call, so idleUntil loops see navigation that happened in
     * the meantime.
     */
    private val destination get() = activity.navController.currentDestination!!.id

    /** Starts the app signed out, on the policy screen. */
    private fun start() {
        activity = launchApp(signedInAs = null).get()
        // It waits until the policy screen is current, rather than checking once, so start-up work
        // that finishes later is allowed for.
        idleUntil { destination == R.id.policyFragment }
    }

    private fun newAccount(password: String = "secret1"): String {
        val email = newEmail()
        // The account is made with an empty verification code and signed out right away. The app
        // then starts with no session, although the e-mail already has an account.
        runBlocking {
            Root.createAccount(context, email = email, password = password, verificationCode = "")
            Root.logout(context)
        }
        return email
    }

    /**
     * requireView throws if the fragment has no view, and searching only within it means an id
     * reused on another screen can't match.
     */
    private fun screen() = activity.currentScreen.requireView()

    private fun tap(id: Int) {
        screen().findViewById<View>(id).performClick()
        idle()
    }

    private fun field(id: Int) = screen().findViewById<TextInputLayout>(id)

    /**
     * The !! fails at once if the field has no EditText, instead of typing into nothing.
     */
    private fun type(id: Int, text: String) = field(id).editText!!.setText(text)

    private fun logIn(email: String, password: String) {
        type(R.id.email, email)
        type(R.id.password, password)
        tap(R.id.submit_button)
    }

    /** Waits for the message dialog, then gives its title and message and closes it. */
    private fun message(): Pair<String, String> {
        // The dialog can appear only after a background reply, so this polls until the latest
        // dialog is an AlertDialog that is showing.
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val text = { id: Int -> dialog.findViewById<TextView>(id)!!.text.toString() }
        // The dialog is dismissed before returning, so it no longer shows and the next call waits
        // for a new dialog instead of reading this one again.
        return (text(androidx.appcompat.R.id.alertTitle) to text(android.R.id.message)).also { dialog.dismiss() }
    }

    /**
     * A missing file counts as 0 lines, so the count works before any request has been made.
     */
    private fun requests() = File(rootServer, "requests.jsonl").let { if (it.exists()) it.readLines().size else 0 }

    @Test
    fun thePolicyOpensAndAgreeingGoesToLogInWhileDisagreeingLeaves() {
        start()
        installBrowser()
        tap(R.id.privacy_policy)
        assertEquals(FeedbackClickListener.PRIVACY_POLICY_URL, shadowOf(activity).nextStartedActivity.dataString)

        tap(R.id.agree)
        assertEquals(R.id.loginFragment, destination)
        // Back leaves log-in for the policy screen, where disagree can then be tapped.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        tap(R.id.disagree)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signingUpLandsOnTheConnectionScreen() {
        start()
        tap(R.id.agree)
        tap(R.id.sign_up)
        val email = newEmail()
        type(R.id.email, email)
        type(R.id.password, "secret1")
        type(R.id.confirm_password, "secret1")
        tap(R.id.submit)

        idleUntil { destination == R.id.connectionFragment }
        // A non-empty stored token shows the sign-up signed the app in. The login below then
        // proves the account exists with the password that was typed.
        assertTrue(runBlocking { getSessionToken(context) }.isNotEmpty())
        // The sign-in screens are left for good.
        assertThrows(IllegalArgumentException::class.java) { activity.navController.getBackStackEntry(R.id.auth_graph) }
        val login = runBlocking { Root.login(context, email = email, password = "secret1", verificationCode = "") }
        assertTrue(login is Result.Ok)
    }

    @Test
    fun signUpSendsNothingUntilItsFieldsAreFilledAndAgreeThenShowsTheServersRefusal() {
        val taken = newAccount()
        start()
        tap(R.id.agree)
        tap(R.id.sign_up)
        // The count is taken before the first submit, and it must be the same after both invalid
        // submits.
        val sent = requests()
        tap(R.id.submit)
        val required = context.getString(R.string.auth_required)
        for (id in listOf(R.id.email, R.id.password, R.id.confirm_password)) assertEquals(required, field(id).error)

        type(R.id.email, taken)
        type(R.id.password, "secret1")
        type(R.id.confirm_password, "secret2")
        tap(R.id.submit)
        // Only the mismatch is flagged here. The taken e-mail is not an error until the server
        // refuses it on the third submit.
        assertNull(field(R.id.email).error)
        assertNull(field(R.id.password).error)
        assertEquals(context.getString(R.string.auth_passwords_differ), field(R.id.confirm_password).error)
        assertEquals(sent, requests())
        assertEquals(R.id.signUpFragment, destination)

        type(R.id.confirm_password, "secret1")
        // Submit stays disabled until the result is handled on the main thread.
        screen().findViewById<View>(R.id.submit).performClick()
        assertFalse(screen().findViewById<View>(R.id.submit).isEnabled)
        assertEquals(context.getString(R.string.sign_up) to context.getString(R.string.auth_user_exists), message())
        assertTrue(screen().findViewById<View>(R.id.submit).isEnabled)
        assertEquals(R.id.signUpFragment, destination)
    }

    @Test
    fun logInWithAWrongThenTheRightPassword() {
        val email = newAccount()
        start()
        tap(R.id.agree)
        // secret2 is wrong because newAccount made the account with its default password, secret1.
        logIn(email, "secret2")
        assertEquals(context.getString(R.string.login) to context.getString(R.string.auth_wrong_credentials), message())
        assertEquals(R.id.loginFragment, destination)

        logIn(email, "secret1")
        idleUntil { destination == R.id.connectionFragment }
    }

    @Test
    fun aForgottenPasswordIsResetWithTheEmailedCode() {
        val email = newAccount()
        start()
        tap(R.id.agree)
        tap(R.id.forget_password)
        type(R.id.email, email)
        tap(R.id.submit_button)
        idleUntil { destination == R.id.resetPasswordFragment }

        type(R.id.code, emailedCode(email))
        type(R.id.password, "secret2")
        tap(R.id.submit_button)
        // A successful reset returns to the forgot-password screen. Back then reaches log-in,
        // where the new password must work.
        idleUntil { destination == R.id.forgetPasswordFragment }

        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        logIn(email, "secret2")
        idleUntil { destination == R.id.connectionFragment }
    }
}
