/*
 * Defines the VPN control contract: traffic usage, status and error flows, plus connect,
 * disconnect and a toggle built from them. Builder writes timezone, language and app version into
 * AccountRepository, then wraps the Leaf in a ProxyConnector and registers it as an observer of
 * the given lifecycle. The companion forwards account calls to AccountRepository. It keeps the
 * disallowed package names as a JSON string in rootPrefs, removes the session token from rootToken
 * on logout, and lists launcher activities with their labels and icons.
 */
package com.dalnolor.root

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.datastore.preferences.core.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.dalnolor.leaf.Leaf
import com.dalnolor.root.model.AppDetail
import com.dalnolor.root.model.Config
import com.dalnolor.root.model.EventParam
import com.dalnolor.root.model.getLauncherActivities
import com.dalnolor.root.storage.disallowedPackageNamesKey
import com.dalnolor.root.storage.getDisallowedPackageNames
import com.dalnolor.root.storage.getSessionToken
import com.dalnolor.root.storage.rootPrefs
import com.dalnolor.root.storage.rootToken
import com.dalnolor.root.storage.sessionTokenKey
import com.dalnolor.root.utils.PrinterDefaults.defaultPrinter as json
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

interface Root {

    // 流量用量 Rx
    val usageRxFlow: StateFlow<Long>

    // 流量用量 Tx
    val usageTxFlow: StateFlow<Long>

    // 错误流
    val errorFlow: SharedFlow<Error>

    // 状态流
    val statusFlow: StateFlow<Status>

    // 获取当前状态
    val status: Status
        get() = statusFlow.value

    // 登出回调
    var onLogout: (() -> Unit)?

    // 连接
    fun connect(server: Config.Server? = null)

    // 断开连接
    fun disconnect()

    // 切换连接状态
    fun toggle(server: Config.Server? = null) {
        // 如果当前没连接，就连接；否则断开
        if (status == Root.Status.DISCONNECTED) {
            // Only DISCONNECTED leads to connect. Every other state, including INITIALIZING,
            // CONNECTING and DISCONNECTING, calls disconnect, so a toggle made while a connection
            // is still starting asks to disconnect.
            connect(server)
        } else {
            disconnect()
        }
    }


    /**
     * StatusErrorMapper maps the four Leaf statuses onto DISCONNECTED, CONNECTING, CONNECTED and
     * DISCONNECTING. INITIALIZING is not produced by that mapping.
     */
    enum class Status {
        DISCONNECTED,
        INITIALIZING,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    // Root-level errors; some are mapped from Leaf.Error
    enum class Error {
        /**
         * The first four entries are not produced by StatusErrorMapper. The last six are the
         * one-to-one images of the Leaf.Error values.
         */
        INVALID_TOKEN,
        GET_CONFIG_ERROR,
        NO_SERVER_AVAILABLE,
        CHECK_TOKEN_ERROR,
        NO_PERMISSION,
        NO_INTERNET,
        INVALID_CONFIG,
        VPN_SERVICE_NOT_EXISTS,
        CREATE_TUN_FAILED,
        START_LEAF_FAILED,
    }

    class Builder {
        /**
         * These setters write fields on AccountRepository itself rather than on the builder. The
         * values therefore outlive this builder and are shared by every later account call that
         * reads them.
         */
        fun setTimezone(gmt: String): Builder {
            AccountRepository.timezone = gmt
            return this
        }

        fun setLanguage(code: String): Builder {
            AccountRepository.language = code
            return this
        }

        fun setAppVersion(version: String): Builder {
            AccountRepository.appVersion = version
            return this
        }

        /**
         * Adding the connector as a lifecycle observer lets it receive the host's lifecycle
         * events. The caller only sees it through the Root interface.
         */
        fun build(context: Context, lifecycle: Lifecycle, leaf: Leaf): Root {
            val root = ProxyConnector(context, leaf)
            lifecycle.addObserver(root)
            return root
        }

        /**
         * requireContext throws IllegalStateException when the fragment is not attached, so this
         * overload must be called after attachment.
         */
        fun build(fragment: Fragment, leaf: Leaf) = build(fragment.requireContext(), fragment.lifecycle, leaf)
        /**
         * The activity serves as both the Context and the lifecycle owner.
         */
        fun build(activity: AppCompatActivity, leaf: Leaf) = build(activity, activity.lifecycle, leaf)

    }

    companion object {
        suspend fun login(context: Context, email: String = "", password: String, verificationCode: String) =
            AccountRepository.loginAndSaveToken(context, "", email, password)

        suspend fun createAccount(
            context: Context,
            email: String = "",
            password: String,
            signupToken: String = "",
            verificationCode: String,
        ) = AccountRepository.createAccount2(context, "", email, "", password)

        suspend fun updateAccount(
            context: Context,
            email: String,
            username: String = "",
            password: String = "",
            oldPassword: String = "",
            resetToken: String = "",
        ) = AccountRepository.updateAccount2(context, resetToken, username, email, "", password)

        /**
         * The stored session token is read first and passed along with the credentials.
         */
        suspend fun deleteAccount(
            context: Context,
            email: String,
            password: String,
            verificationCode: String,
        ) = AccountRepository.deleteAccount(context, getSessionToken(context), email, password)

        suspend fun requestValidationToken(context: Context, email: String = "", purpose: String = "email") =
            AccountRepository.requestValidationToken2(context, email, purpose)

        suspend fun report(context: Context, events: List<EventParam>) {
            AccountRepository.report(context, events)
        }

        /**
         * root.Root is fully qualified because the bare name Root here refers to this interface.
         * The base64 helpers and init all delegate to that other type.
         */
        fun base64UrlSafeEncode(text: String): String = root.Root.base64UrlSafeEncode(text)

        fun base64UrlSafeDecode(text: String): String = root.Root.base64UrlSafeDecode(text)

        /**
         * An empty stored string is treated as "nothing saved" and yields an empty set without
         * parsing. For example, a stored ["a","b"] decodes to {a, b}. Malformed JSON makes
         * decodeFromString throw a SerializationException.
         */
        suspend fun getBlacklist(context: Context): Set<String> {
            val blacklistJson = getDisallowedPackageNames(context)
            return if (blacklistJson.isNotEmpty()) {
                json.decodeFromString<Set<String>>(blacklistJson)
            } else {
                emptySet()
            }
        }

        suspend fun checkSessionToken(context: Context) = AccountRepository.verifySessionToken(context)

        suspend fun feedback(context: Context, message: String, images: String = "", versionTag: String = "", currentUrl: String = "", contact: String = "", contactType: String = "") {
            AccountRepository.sendFeedback(context, contactType, message, "", "", versionTag, contact)
        }

        /**
         * An empty collection removes the key instead of writing "[]". Duplicates are kept in the
         * JSON but collapse when getBlacklist reads them back as a Set: ["a","a"] is stored as is
         * and is read as {a}.
         */
        suspend fun saveBlacklist(context: Context, disallowed: Collection<String>) {
            if (disallowed.isNotEmpty()) {
                val blacklistJson: String = json.encodeToString(disallowed)
                context.rootPrefs.edit { preferences ->
                    preferences[disallowedPackageNamesKey] = blacklistJson
                }
            } else {
                context.rootPrefs.edit { preferences -> preferences.remove(disallowedPackageNamesKey) }
            }
        }

        fun init(key: String, release: Boolean) = root.Root.init(key, release)

        // 登出逻辑
        suspend fun logout(context: Context) {
            // Only the session token in the rootToken store is removed. The blacklist held in
            // rootPrefs is left in place.
            context.rootToken.edit { preferences -> preferences.remove(sessionTokenKey) }
        }

        // 获取已安装应用
        fun getInstalledApps(context: Context): List<AppDetail> {
            val pm = context.packageManager
            // A non-zero labelRes means the activity has its own label resource, which is resolved
            // from the owning app's resources. Zero falls back to the application label.
            // getResourcesForApplication throws NameNotFoundException if the package has been
            // removed.
            return getLauncherActivities(pm).map { info ->
                val label = if (info.activityInfo.labelRes != 0) {
                    val resources = pm.getResourcesForApplication(info.activityInfo.applicationInfo)
                    resources.getString(info.activityInfo.labelRes)
                } else {
                    info.activityInfo.applicationInfo.loadLabel(pm).toString()
                }
                AppDetail(label, info.activityInfo.packageName, info.activityInfo.loadIcon(pm))
            }
        }

    }
}
