/*
 * Builds request parameters from device data and stored values, sends them through the Root calls,
 * and turns the JSON replies into Result values, saving session tokens where the reply carries
 * one. Most operations come in pairs: a sender returns Root's raw JSON string, and a wrapper
 * decodes it with PrinterDefaults.defaultPrinter. The wrapper returns Result.Ok when
 * ReportUtils.isSuccessful accepts the response, Result.Err with the response's status and message
 * when it does not, and Result.Err when anything is thrown. The mutable language, appVersion and
 * timezone fields are shared state that is read each time a request is built, so setting them
 * affects later calls. Session check, login and account creation write the returned token under
 * sessionTokenKey, and other calls read it back through getSessionToken.
 */
package com.dalnolor.root

import android.content.Context
import android.os.Build
import androidx.datastore.preferences.core.edit
import com.dalnolor.root.model.ApiErr
import com.dalnolor.root.model.Config
import com.dalnolor.root.model.EventParam
import com.dalnolor.root.model.ReportParam
import com.dalnolor.root.model.ReportUtils
import com.dalnolor.root.model.Response
import com.dalnolor.root.model.Result
import com.dalnolor.root.model.UserToken
import com.dalnolor.root.storage.getDomainKeys
import com.dalnolor.root.storage.getOrCreateClientId
import com.dalnolor.root.storage.getSessionToken
import com.dalnolor.root.storage.sessionTokenKey
import com.dalnolor.root.storage.rootToken
import com.dalnolor.root.utils.PrinterDefaults
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import root.ClientParam
import root.ConfigParam
import root.CreateAccountParam
import root.DeviceParam
import root.FeedbackParam
import root.LoginParam
import root.RequestValidationTokenParam
import root.Root
import root.UpdateAccountParam
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object AccountRepository {

    /**
     * Taken from the JVM default locale when the object is first initialised, and read by both
     * buildClientParam and sendFeedback.
     */
    var language: String = Locale.getDefault().language
    /**
     * Stays empty until a caller assigns it, and buildClientParam sends whatever value it holds;
     * sendFeedback ignores this field and uses its own argument instead.
     */
    var appVersion: String = ""
    /**
     * Pattern "O" gives a short localized GMT offset such as "GMT+8" or "GMT-3". It is computed
     * only once, on first use of the object, so a later change of device zone does not show up
     * unless the field is reassigned.
     */
    var timezone: String = ZonedDateTime.now().format(
        DateTimeFormatter.ofPattern("O")
    )

    /**
     * A new ClientParam is built for every request, so changes to the three fields above reach the
     * next call. Only sdkVersion is a fixed literal.
     */
    suspend fun buildClientParam(context: Context): ClientParam {
        return ClientParam().apply {
            clientId = getOrCreateClientId(context)
            language = AccountRepository.language
            device = DeviceParam().apply {
                os = "Android"
                osVersion = Build.VERSION.RELEASE
                manufacturer = Build.MANUFACTURER
                model = Build.MODEL
            }
            this.appVersion = AccountRepository.appVersion
            sdkVersion = "4.0.5"
            timezone = AccountRepository.timezone
        }
    }

    /**
     * Returns the raw JSON reply without checking or decoding it; parseSessionToken does that
     * work.
     */
    suspend fun checkSession(context: Context, sessionToken: String): String {
        val client = buildClientParam(context)
        return Root.checkSessionToken(getDomainKeys(context), sessionToken, client)
    }

    suspend fun parseSessionToken(context: Context, sessionToken: String): Result<UserToken, ApiErr> = try {
        val responseJson = checkSession(context, sessionToken)
        val response = PrinterDefaults.defaultPrinter.decodeFromString(
            Response.serializer(UserToken.serializer()),
            responseJson
        )
        if (ReportUtils.isSuccessful(response)) {
            // On a success response, data is asserted non-null; if data is missing, the exception
            // is caught below and returned as Result.Err.
            val data = response.data!!
            val token = data.token
            // Persist the returned token as the current session token
            context.rootToken.edit { it[sessionTokenKey] = token }
            // DataStore's edit suspends until the write is stored, so Ok is returned only after
            // the new token is readable through getSessionToken.
            Result.Ok(data)
        } else {
            Result.Err(ApiErr(response.statusCode, response.message))
        }
    } catch (e: Throwable) {
        // Transport, decoding and storage failures all end here as an ApiErr with only a message;
        // statusCode keeps ApiErr's default.
        Result.Err(ApiErr(message = "checkSessionToken error: ${e.message}"))
    }

    suspend fun verifySessionToken(context: Context): Result<UserToken, ApiErr> {
        val sessionToken = getSessionToken(context)
        // An empty stored token returns an error before any network call is made.
        if (sessionToken.isEmpty()) return Result.Err(ApiErr(message = "session token is empty"))
        return parseSessionToken(context, sessionToken)
    }

    /**
     * Here the JSON is encoded locally and passed as a string, unlike the typed Root params used
     * elsewhere. No session token is sent, and the raw reply is returned.
     */
    suspend fun report(context: Context, events: List<EventParam>): String {
        val param = ReportParam(clientId = getOrCreateClientId(context), events = events)
        val jsonString: String = PrinterDefaults.defaultPrinter.encodeToString(
            ReportParam.serializer(), param
        )
        return Root.reportWithJson(getDomainKeys(context), jsonString)
    }

    suspend fun sendValidationTokenRequest(
        context: Context, sessionToken: String, email: String, method: String,
    ): String {
        val param = RequestValidationTokenParam().apply {
            client = buildClientParam(context)
            this.email = email
            this.method = method
        }
        return Root.requestValidationToken(getDomainKeys(context), sessionToken, param)
    }

    suspend fun requestValidationToken2(
        context: Context, email: String, method: String,
    ): Result<Unit, ApiErr> = try {
        // Unlike verifySessionToken, an empty stored token is not checked here, so the request is
        // sent with it anyway.
        val sessionToken = getSessionToken(context)
        val responseJson = sendValidationTokenRequest(context, sessionToken, email, method)
        val response = PrinterDefaults.defaultPrinter.decodeFromString(
            Response.serializer(Unit.serializer()),
            responseJson
        )
        if (ReportUtils.isSuccessful(response)) {
            Result.Ok(Unit)
        } else {
            Result.Err(ApiErr(response.statusCode, response.message))
        }
    } catch (e: Throwable) {
        Result.Err(ApiErr(message = "requestValidationToken error: ${e.message}"))
    }

    suspend fun sendGetConfig(context: Context, sessionToken: String): String {
        val param = ConfigParam().apply {
            client = buildClientParam(context)
            // An empty region is always sent, and this method offers no way to set one.
            vpnRegion = ""
        }
        return Root.getConfig(getDomainKeys(context), sessionToken, param)
    }

    /**
     * The reply is decoded straight into Config, not wrapped in Response, so no isSuccessful check
     * applies. A reply that does not fit Config's shape fails to decode and becomes Result.Err
     * through the catch.
     */
    suspend fun getConfig2(context: Context, sessionToken: String): Result<Config, ApiErr> = try {
        val jsonString = sendGetConfig(context, sessionToken)
        val config = PrinterDefaults.defaultPrinter.decodeFromString(
            Config.serializer(),
            jsonString
        )
        Result.Ok(config)
    } catch (e: Throwable) {
        Result.Err(ApiErr(message = "getConfig error: ${e.message}"))
    }

    suspend fun login2(
        context: Context,
        userName: String,
        email: String,
        password: String,
    ): String {
        // The password goes into LoginParam as given; only deleteAccount hashes it with Root.hash
        // before sending.
        val param = LoginParam().apply {
            client = buildClientParam(context)
            this.userName = userName
            this.email = email
            this.password = password
        }
        return Root.login(getDomainKeys(context), param)
    }

    suspend fun loginAndSaveToken(
        context: Context,
        userName: String,
        email: String,
        password: String,
    ): Result<UserToken, ApiErr> = try {
        // Follows the same decode, store-token and map-error steps as parseSessionToken, so a
        // successful login also replaces the stored session token.
        val responseJson = login2(context, userName, email, password)
        val response = PrinterDefaults.defaultPrinter.decodeFromString(
            Response.serializer(UserToken.serializer()),
            responseJson
        )
        if (ReportUtils.isSuccessful(response)) {
            val data = response.data!!
            val token = data.token
            context.rootToken.edit { it[sessionTokenKey] = token }
            Result.Ok(data)
        } else {
            Result.Err(ApiErr(response.statusCode, response.message))
        }
    } catch (e: Throwable) {
        Result.Err(ApiErr(message = "login error: ${e.message}"))
    }

    suspend fun sendCreateAccount(
        context: Context,
        userName: String,
        email: String,
        mobile: String,
        password: String,
    ): String {
        val param = CreateAccountParam().apply {
            client = buildClientParam(context)
            this.userName = userName
            this.email = email
            this.mobile = mobile
            this.password = password
        }
        // No session token is passed, because account creation uses only the domain keys and
        // client data.
        return Root.createAccount(getDomainKeys(context), param)
    }

    suspend fun createAccount2(
        context: Context,
        userName: String,
        email: String,
        mobile: String,
        password: String,
    ): Result<UserToken, ApiErr> = try {
        val responseJson = sendCreateAccount(context, userName, email, mobile, password)
        val response = PrinterDefaults.defaultPrinter.decodeFromString(
            Response.serializer(UserToken.serializer()),
            responseJson
        )
        if (ReportUtils.isSuccessful(response)) {
            val data = response.data!!
            val token = data.token
            // Storing the token means a newly created account is treated as the current session
            // for later calls such as updateAccount2.
            context.rootToken.edit { it[sessionTokenKey] = token }
            Result.Ok(data)
        } else {
            Result.Err(ApiErr(response.statusCode, response.message))
        }
    } catch (e: Throwable) {
        Result.Err(ApiErr(message = "createAccount error: ${e.message}"))
    }

    suspend fun sendUpdateAccount(
        context: Context,
        sessionToken: String,
        validationToken: String,
        userName: String,
        email: String,
        mobile: String,
        password: String,
    ): String {
        val param = UpdateAccountParam().apply {
            client = buildClientParam(context)
            this.validationToken = validationToken
            this.userName = userName
            this.email = email
            this.mobile = mobile
            this.password = password
        }
        // The session token is passed explicitly here; updateAccount2 supplies the stored one.
        return Root.updateAccount(getDomainKeys(context), sessionToken, param)
    }

    suspend fun updateAccount2(
        context: Context,
        validationToken: String,
        userName: String,
        email: String,
        mobile: String,
        password: String,
    ): Result<Unit, ApiErr> = try {
        // Uses whatever token is currently stored, which may be empty, since no check is made
        // before sending.
        val sessionToken = getSessionToken(context)
        val responseJson = sendUpdateAccount(context, sessionToken, validationToken, userName, email, mobile, password)
        val response = PrinterDefaults.defaultPrinter.decodeFromString(
            Response.serializer(Unit.serializer()),
            responseJson
        )
        if (ReportUtils.isSuccessful(response)) {
            Result.Ok(Unit)
        } else {
            Result.Err(ApiErr(response.statusCode, response.message))
        }
    } catch (e: Throwable) {
        Result.Err(ApiErr(message = "updateAccount error: ${e.message}"))
    }

    suspend fun sendFeedback(
        context: Context,
        feedbackType: String,
        description: String,
        errorCode: String,
        errorMessage: String,
        appVersion: String,
        email: String,
    ): String {
        // Feedback builds its own flat fields instead of a ClientParam, so it carries no device
        // model, timezone or SDK version.
        val param = FeedbackParam().apply {
            clientId = getOrCreateClientId(context)
            language = AccountRepository.language
            os = "Android"
            // Here appVersion is the method argument, not AccountRepository.appVersion; the object
            // field is read only in buildClientParam.
            this.appVersion = appVersion
            // The send time is stamped while the param is built, just before the call.
            utcSent = ReportUtils.currentTimestamp()
            this.feedbackType = feedbackType
            this.description = description
            this.errorCode = errorCode
            this.errorMessage = errorMessage
            this.email = email
        }
        return Root.feedback(getDomainKeys(context), param)
    }

    suspend fun deleteAccount(
        context: Context,
        sessionToken: String,
        email: String,
        password: String,
    ): String {
        // The password is hashed through Root before it is put into the JSON payload.
        val passwordHash = Root.hash(password)
        val domainKeys = getDomainKeys(context)
        val client = buildClientParam(context)
        val param = buildJsonObject {
            put("email", email)
            put("password", passwordHash)
        }.toString()
        // Deletion goes through the generic hooks call with the action name "delete_account" and a
        // JSON string payload. The raw reply is returned, and the stored session token is left
        // unchanged.
        return Root.hooks(
            domainKeys,
            sessionToken,
            client,
            "delete_account",
            param,
        )
    }
}
