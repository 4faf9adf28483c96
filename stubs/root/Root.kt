// Stand-in for the Go library `root` (bound with gomobile, so Java sees static functions) and for
// the account/config server it talks to; neither can be had here. The server's work is done
// in-process: accounts, session tokens, e-mail validation codes (written to outbox.txt), the VPN
// config (servers and domain keys from server.json beside this file), feedback and event reports
// (kept in feedback.jsonl and reports.jsonl) and a request log (requests.jsonl), all in the folder
// named by the system property root.server.dir (default: <tmpdir>/root-server). Replies are the
// JSON the callers decode: Response {status, message, data, status_code}, or a bare Config.
package root

import go.Seq
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Only touch is a Java static in this stub. The other functions are members of the Kotlin object:
 * Kotlin callers reach them as Root.name, just as they would gomobile's static methods, but Java
 * callers would need Root.INSTANCE.
 */
object Root {
    private class Account(var userName: String, var email: String, var mobile: String, var passwordHash: String)
    private class Session(val account: Account, val expires: LocalDateTime)
    private class Code(val code: String, val sentAt: Long)
    private class Refused(val statusCode: Int, message: String) : Exception(message)

    private val settings = Json.parseToJsonElement(Root::class.java.getResource("server.json")!!.readText()).jsonObject
    private val serverDir = File(System.getProperty("root.server.dir") ?: File(System.getProperty("java.io.tmpdir"), "root-server").path)
    private val dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private val storageKey = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("root local storage".toByteArray()), "AES")
    private val random = SecureRandom()
    private val accounts = HashMap<String, Account>()
    private val sessions = HashMap<String, Session>()
    private val codes = HashMap<String, Code>()
    private val serverKey = settings.getValue("apiKey").jsonPrimitive.content
    private var apiKey = serverKey
    private var release = true

    init {
        Seq.touch()
        serverDir.mkdirs()
    }

    @JvmStatic
    fun touch() {
    }

    /** key: the API key sent with every request; release = false logs each request to stderr. */
    fun init(key: String, release: Boolean) {
        apiKey = key
        this.release = release
    }

    fun base64UrlSafeEncode(text: String): String = base64(text.toByteArray())

    fun base64UrlSafeDecode(text: String): String = String(Base64.getUrlDecoder().decode(text))

    fun encrypt(text: String): String {
        val iv = ByteArray(12).also(random::nextBytes)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, storageKey, GCMParameterSpec(128, iv))
        return base64(iv + cipher.doFinal(text.toByteArray()))
    }

    fun decrypt(text: String): String {
        val bytes = Base64.getUrlDecoder().decode(text)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, storageKey, GCMParameterSpec(128, bytes, 0, 12))
        return String(cipher.doFinal(bytes, 12, bytes.size - 12))
    }

    fun hash(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    // domainKeys tells the real library which addresses reach the server; in-process it needs none.
    fun checkSessionToken(domainKeys: String, sessionToken: String, client: ClientParam) =
        serve("checkSessionToken", client) {
            val account = account(sessionToken)
            sessions.remove(sessionToken)
            issueToken(account)
        }

    fun reportWithJson(domainKeys: String, json: String) = serve("report", null) {
        val report = runCatching { Json.parseToJsonElement(json).jsonObject.also { it.getValue("events").jsonArray } }.getOrNull()
        if (report == null || report["clientId"]?.jsonPrimitive?.content.isNullOrEmpty()) refuse(418, "malformed report")
        keep("reports.jsonl", report)
        null
    }

    fun requestValidationToken(domainKeys: String, sessionToken: String, param: RequestValidationTokenParam) =
        serve("requestValidationToken", param.client) {
            val email = checkEmail(param.email)
            if (param.method != "email") refuse(418, "unknown method ${param.method}")
            val last = codes[email]
            if (last != null && System.currentTimeMillis() - last.sentAt < 60_000) refuse(429, "a code was sent less than a minute ago")
            val code = "%06d".format(random.nextInt(1_000_000))
            codes[email] = Code(code, System.currentTimeMillis())
            File(serverDir, "outbox.txt").appendText("$email $code\n")
            null
        }

    /** An empty session token gets the config too; a stale one does not. */
    fun getConfig(domainKeys: String, sessionToken: String, param: ConfigParam) =
        serve("getConfig", param.client, bare = true) {
            if (sessionToken.isNotEmpty()) account(sessionToken)
            buildJsonObject {
                put("servers", settings.getValue("servers"))
                put("domainKeys", settings.getValue("domainKeys"))
            }
        }

    fun login(domainKeys: String, param: LoginParam) = serve("login", param.client) {
        val account = when {
            param.email.isNotEmpty() -> accounts[param.email.lowercase()]
            param.userName.isNotEmpty() -> accounts.values.find { it.userName == param.userName }
            else -> refuse(418, "no e-mail or user name")
        } ?: refuse(406, "no such user")
        if (account.passwordHash != hash(param.password)) refuse(401, "wrong password")
        issueToken(account)
    }

    fun createAccount(domainKeys: String, param: CreateAccountParam) = serve("createAccount", param.client) {
        val email = checkEmail(param.email)
        if (email in accounts) refuse(406, "an account with this e-mail exists")
        val account = Account(param.userName, email, param.mobile, hash(checkPassword(param.password)))
        accounts[email] = account
        issueToken(account)
    }

    /** A valid session or the account's e-mail names the account; the e-mailed code authorises the change. */
    fun updateAccount(domainKeys: String, sessionToken: String, param: UpdateAccountParam) =
        serve("updateAccount", param.client) {
            val account = sessions[sessionToken]?.let { account(sessionToken) }
                ?: accounts[param.email.lowercase()] ?: refuse(401, "no session and no such account")
            val code = codes[account.email]
            if (code == null || code.code != param.validationToken || System.currentTimeMillis() - code.sentAt > 600_000) {
                refuse(406, "invalid validation code")
            }
            val email = if (param.email.isEmpty()) account.email else checkEmail(param.email)
            if (email != account.email && email in accounts) refuse(406, "an account with this e-mail exists")
            if (param.password.isNotEmpty()) account.passwordHash = hash(checkPassword(param.password))
            if (param.userName.isNotEmpty()) account.userName = param.userName
            if (param.mobile.isNotEmpty()) account.mobile = param.mobile
            codes.remove(account.email)
            accounts.remove(account.email)
            account.email = email
            accounts[email] = account
            null
        }

    fun feedback(domainKeys: String, param: FeedbackParam) = serve("feedback", null) {
        if (param.description.isBlank()) refuse(418, "empty feedback")
        keep("feedback.jsonl", buildJsonObject {
            put("clientId", param.clientId)
            put("language", param.language)
            put("os", param.os)
            put("appVersion", param.appVersion)
            put("utcSent", param.utcSent)
            put("feedbackType", param.feedbackType)
            put("description", param.description)
            put("errorCode", param.errorCode)
            put("errorMessage", param.errorMessage)
            put("email", param.email)
        })
        null
    }

    /** The one hook is delete_account; its payload carries the e-mail and the hashed password. */
    fun hooks(domainKeys: String, sessionToken: String, client: ClientParam, name: String, payload: String) =
        serve("hooks/$name", client) {
            if (name != "delete_account") refuse(418, "unknown hook $name")
            val account = account(sessionToken)
            val body = Json.parseToJsonElement(payload).jsonObject
            if (body["email"]?.jsonPrimitive?.content?.lowercase() != account.email ||
                body["password"]?.jsonPrimitive?.content != account.passwordHash
            ) {
                refuse(401, "wrong e-mail or password")
            }
            accounts.remove(account.email)
            sessions.values.removeIf { it.account === account }
            null
        }

    private fun serve(endpoint: String, client: ClientParam?, bare: Boolean = false, work: () -> JsonElement?): String =
        synchronized(this) {
            val (statusCode, message, data) = try {
                if (apiKey != serverKey) refuse(403, "invalid api key")
                if (client != null && client.clientId.isEmpty()) refuse(418, "no client id")
                Triple(200, "ok", work())
            } catch (e: Refused) {
                Triple(e.statusCode, e.message!!, null)
            }
            keep("requests.jsonl", buildJsonObject {
                put("endpoint", endpoint)
                put("status_code", statusCode)
                put("clientId", client?.clientId)
                put("language", client?.language)
                put("timezone", client?.timezone)
                put("appVersion", client?.appVersion)
                put("sdkVersion", client?.sdkVersion)
                put("os", client?.device?.let { "${it.os} ${it.osVersion} (${it.manufacturer} ${it.model})" })
            })
            if (!release) System.err.println("root: $endpoint -> $statusCode $message")
            if (bare && data != null) return data.toString()
            buildJsonObject {
                put("status", statusCode in 200..299)
                put("message", message)
                if (data != null) put("data", data)
                put("status_code", statusCode)
            }.toString()
        }

    private fun refuse(statusCode: Int, message: String): Nothing = throw Refused(statusCode, message)

    private fun account(sessionToken: String): Account {
        val session = sessions[sessionToken]
        if (session == null || session.expires.isBefore(LocalDateTime.now())) refuse(401, "invalid session token")
        return session.account
    }

    private fun issueToken(account: Account): JsonObject {
        val token = base64(ByteArray(24).also(random::nextBytes))
        val expires = LocalDateTime.now().plusDays(settings.getValue("tokenDays").jsonPrimitive.int.toLong())
        sessions[token] = Session(account, expires)
        return buildJsonObject {
            put("token", token)
            put("userEmail", account.email)
            put("expireDate", expires.format(dateFormat))
        }
    }

    private fun checkEmail(email: String): String =
        if (Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) email.lowercase() else refuse(418, "invalid e-mail address")

    private fun checkPassword(password: String): String =
        if (password.length >= 6) password else refuse(418, "password shorter than 6 characters")

    private fun keep(fileName: String, line: JsonObject) = File(serverDir, fileName).appendText("$line\n")

    private fun base64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}
