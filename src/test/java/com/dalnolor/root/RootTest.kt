/*
 * Calls each Root function against the test root server and checks both the return value and what
 * the server recorded in its files under rootServer. lastRecord reads the newest JSON line of a
 * file, text reads a field as a plain string, and signUp creates an account and returns its token,
 * which also signs the client in. Tests that change Root-wide settings put them back in finally
 * blocks, so later tests see the usual values.
 */
package com.dalnolor.root

import android.app.Application
import android.content.ComponentName
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.dalnolor.leaf.emailedCode
import com.dalnolor.leaf.installLauncherApp
import com.dalnolor.leaf.newEmail
import com.dalnolor.leaf.rootServer
import com.dalnolor.root.model.ApiErr
import com.dalnolor.root.model.EventParam
import com.dalnolor.root.model.Result
import com.dalnolor.root.storage.disallowedPackageNamesKey
import com.dalnolor.root.storage.getOrCreateClientId
import com.dalnolor.root.storage.getSessionToken
import com.dalnolor.root.storage.rootPrefs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Each job of the Root SDK, called as the app calls it, against the stand-in of the root server. */
@RunWith(RobolectricTestRunner::class)
class RootTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The files hold one JSON record per line, so the last line is the newest; an empty file makes
     * last throw.
     */
    private fun lastRecord(fileName: String): JsonObject =
        Json.parseToJsonElement(File(rootServer, fileName).readLines().last()).jsonObject

    /**
     * getValue throws when the key is missing, and content gives the primitive's text without JSON
     * quotes.
     */
    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content

    /**
     * The cast fails the test with ClassCastException if the server answers with an Err.
     */
    private suspend fun signUp(email: String) =
        (Root.createAccount(context, email = email, password = "secret1", verificationCode = "") as Result.Ok).value

    @Test
    fun createAccountSavesItsTokenAsTheSessionToken() = runBlocking {
        val email = newEmail()
        val token = signUp(email)
        assertEquals(email, token.userEmail)
        assertEquals(token.token, getSessionToken(context))
    }

    @Test
    fun loginSavesItsTokenAndAWrongPasswordIsErr401() = runBlocking {
        val email = newEmail()
        signUp(email)
        Root.logout(context)
        val token = (Root.login(context, email = email, password = "secret1", verificationCode = "") as Result.Ok).value
        assertEquals(token.token, getSessionToken(context))

        val wrong = Root.login(context, email = email, password = "secret2", verificationCode = "")
        assertEquals(401, (wrong as Result.Err).value.statusCode)
        // A failed login leaves the saved session token as it was.
        assertEquals(token.token, getSessionToken(context))
    }

    @Test
    fun theEmailedValidationCodeAuthorisesOneAccountUpdate() = runBlocking {
        val email = newEmail()
        signUp(email)
        Root.logout(context)
        // The code is requested while signed out, so only the emailed code authorises the update.
        assertEquals(Result.Ok(Unit), Root.requestValidationToken(context, email))
        val code = emailedCode(email)

        assertEquals(Result.Ok(Unit), Root.updateAccount(context, email, username = "neo", password = "secret2", resetToken = code))
        assertTrue(Root.login(context, email = email, password = "secret2", verificationCode = "") is Result.Ok)
        val again = Root.updateAccount(context, email, password = "secret3", resetToken = code)
        // The code works only once: reusing it is answered with 406.
        assertEquals(406, (again as Result.Err).value.statusCode)
    }

    @Test
    fun checkSessionTokenSavesTheRefreshedTokenAndSendsNothingWithoutOne() = runBlocking {
        val old = signUp(newEmail()).token
        val refreshed = (Root.checkSessionToken(context) as Result.Ok).value.token
        assertNotEquals(old, refreshed)
        assertEquals(refreshed, getSessionToken(context))

        Root.logout(context)
        val requests = File(rootServer, "requests.jsonl").readLines().size
        // With no session token the call returns this Err locally; the request count staying the
        // same shows that nothing was sent.
        assertEquals(Result.Err(ApiErr(message = "session token is empty")), Root.checkSessionToken(context))
        assertEquals(requests, File(rootServer, "requests.jsonl").readLines().size)
    }

    @Test
    fun deleteAccountRemovesTheSignedInAccount() = runBlocking {
        val email = newEmail()
        signUp(email)
        // deleteAccount gives the raw response text, so success is read from its status_code
        // field. Afterwards a login is refused with 406.
        assertTrue("\"status_code\":200" in Root.deleteAccount(context, email, "secret1", ""))
        val login = Root.login(context, email = email, password = "secret1", verificationCode = "")
        assertEquals(406, (login as Result.Err).value.statusCode)
    }

    @Test
    fun feedbackAndEventReportsReachTheServer() = runBlocking {
        Root.feedback(context, "The tunnel drops", versionTag = "0.5.2", contact = "me@example.com")
        val feedback = lastRecord("feedback.jsonl")
        assertEquals("The tunnel drops", feedback.text("description"))
        // versionTag is sent as appVersion and contact as email.
        assertEquals("0.5.2", feedback.text("appVersion"))
        assertEquals("me@example.com", feedback.text("email"))

        Root.report(context, listOf(EventParam("https://example.com/offer", EventParam.CLICK)))
        val report = lastRecord("reports.jsonl")
        // Reports carry the same client id that getOrCreateClientId gives, and each event carries
        // its url, CLICK sent as source 3, and a utcTime.
        assertEquals(getOrCreateClientId(context), report.text("clientId"))
        val event = report.getValue("events").jsonArray.single().jsonObject
        assertEquals("https://example.com/offer", event.text("url"))
        assertEquals("3", event.text("source"))
        assertTrue(event.containsKey("utcTime"))
    }

    @Test
    fun blacklistIsSavedAndAnEmptyOneRemovesTheKey() = runBlocking {
        Root.saveBlacklist(context, listOf("org.example.mail", "org.example.maps"))
        assertEquals(setOf("org.example.mail", "org.example.maps"), Root.getBlacklist(context))

        Root.saveBlacklist(context, emptyList())
        assertEquals(emptySet<String>(), Root.getBlacklist(context))
        // An empty blacklist removes the key rather than storing an empty set, and getBlacklist
        // gives an empty set for the missing key.
        assertNull(context.rootPrefs.data.first()[disallowedPackageNamesKey])
    }

    @Test
    fun logoutClearsTheSessionToken() = runBlocking {
        signUp(newEmail())
        Root.logout(context)
        assertEquals("", getSessionToken(context))
    }

    @Test
    fun installedAppsAreTheLauncherAppsWithLabelPackageAndIcon() {
        val mail = installLauncherApp()
        val icon = ColorDrawable(Color.BLUE)
        shadowOf(context.packageManager).apply {
            setUnbadgedApplicationIcon(mail, icon)
            // This activity has no launcher filter, so its package must not be listed.
            addActivityIfNotPresent(ComponentName("org.example.sync", "org.example.sync.Worker"))
        }

        // The test's own package can be listed as well, so it is filtered out before single.
        val app = Root.getInstalledApps(context).single { it.packageName != context.packageName }
        assertEquals("Mail", app.appName)
        assertEquals(mail, app.packageName)
        // assertSame requires the exact Drawable the package manager gives as the unbadged
        // application icon.
        assertSame(icon, app.icon)
    }

    @Test
    fun base64UrlSafeRoundTripsAndInitReachesTheLibrary() = runBlocking {
        // The input is chosen so that standard Base64 needs both + and /: the three ? bytes encode
        // to Pz8/ and the three > bytes to Pj4+. The URL-safe form writes these as Pz8_Pj4-, with
        // no padding, since six bytes make exactly eight characters.
        val encoded = Root.base64UrlSafeEncode("???>>>")
        assertFalse(encoded.any { it in "+/=" })
        assertEquals("???>>>", Root.base64UrlSafeDecode(encoded))

        // init sets the key for all later Root calls, so a different key gets 403, and the finally
        // puts the usual key back so it does not carry into later tests.
        Root.init("someone-elses-key", true)
        try {
            assertEquals(403, (Root.requestValidationToken(context, newEmail()) as Result.Err).value.statusCode)
        } finally {
            Root.init("solvator-dev", true)
        }
    }

    @Test
    fun builderSettingsReachTheClientOfEveryRequest() = runBlocking {
        // The Builder setters write AccountRepository's shared fields, so their old values are
        // saved here and restored in finally.
        val saved = listOf(AccountRepository.timezone, AccountRepository.language, AccountRepository.appVersion)
        Root.Builder().setTimezone("GMT+3").setLanguage("de").setAppVersion("9.1")
        try {
            Root.requestValidationToken(context, newEmail())
            val request = lastRecord("requests.jsonl")
            // The server's record of the request shows that it carries the three settings and the
            // client id.
            assertEquals(listOf("GMT+3", "de", "9.1"), listOf("timezone", "language", "appVersion").map { request.text(it) })
            val clientId = getOrCreateClientId(context)
            assertEquals(clientId, request.text("clientId"))
            // The id sent is not what a plain clientId key in rootPrefs holds.
            assertNotEquals(clientId, context.rootPrefs.data.first()[stringPreferencesKey("clientId")])
        } finally {
            Root.Builder().setTimezone(saved[0]).setLanguage(saved[1]).setAppVersion(saved[2])
        }
    }
}
