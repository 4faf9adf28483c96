/*
 * Drives a connection attempt. connect checks that the active network has an accepted transport
 * and narrows the app blacklist to installed launcher apps. It then either uses the given server
 * or exchanges the stored session token and fetches a config, passing the server list to the
 * subclass's saveServers. Progress goes out through statusFlow, which starts at DISCONNECTED and
 * moves to INITIALIZING, and failures go out through errorFlow. A subclass implements saveServers
 * and must assign scope before connect is called.
 */
package com.dalnolor.root

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dalnolor.leaf.LifecycleTask
import com.dalnolor.root.model.Config
import com.dalnolor.root.model.Result
import com.dalnolor.root.model.getLauncherActivities
import com.dalnolor.root.storage.domainKeysKey
import com.dalnolor.root.storage.rootPrefs
import com.dalnolor.root.storage.getSessionToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import root.Root.encrypt

abstract class RootManager(internal val context: Context) : Root, DefaultLifecycleObserver {

    /**
     * Must be assigned before connect runs, because reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scope: CoroutineScope

    @JvmField
    protected val mutableStatus: MutableStateFlow<Root.Status> = MutableStateFlow(Root.Status.DISCONNECTED)
    override val statusFlow: StateFlow<Root.Status> = mutableStatus

    /**
     * It has no replay and no buffer, so an error emitted while nothing collects errorFlow is
     * dropped.
     */
    private val errorChannel: MutableSharedFlow<Root.Error> = MutableSharedFlow()
    override val errorFlow: SharedFlow<Root.Error> = errorChannel

    /**
     * Set only between onStart and onStop, and cleared in onStop so a later onStop does nothing.
     */
    private var job: Job? = null

    // The installed blacklisted packages found by the last connect, for saveServers.
    protected var blacklist: Set<String> = emptySet()

    override var onLogout: (() -> Unit)? = null

    override fun onStart(owner: LifecycleOwner) {
        // LifecycleTask receives this manager, and the job runs in the owner's lifecycleScope, so
        // it also ends when that scope is cancelled.
        job = owner.lifecycleScope.launch(block = LifecycleTask(this, null, 8))
    }

    override fun onStop(owner: LifecycleOwner) {
        job?.cancel()
        job = null
    }

    override fun connect(server: Config.Server?) {
        // Runs on the IO dispatcher, so connect returns at once and callers follow the outcome
        // through statusFlow and errorFlow.
        scope.launch(Dispatchers.IO) {
            mutableStatus.value = Root.Status.INITIALIZING

            val connection = context.getSystemService(ConnectivityManager::class.java)
            val network = connection.activeNetwork
            val capabilities = network?.let { connection.getNetworkCapabilities(it) }

            // Only go on when the active network uses one of the accepted transports
            if (
                network == null || capabilities == null ||
                (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                        !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                        !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) &&
                        !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))
            ) {
                mutableStatus.value = Root.Status.DISCONNECTED
                // The status is reset before the error is emitted, so a collector reacting to
                // NO_INTERNET reads DISCONNECTED from statusFlow.
                return@launch notifyError(Root.Error.NO_INTERNET)
            }

            // Runs before the config fetch; the narrowed blacklist is stored, and kept for the
            // engine, which leaves those apps out of the tunnel.
            blacklist = findInstalledBlacklisted()

            // A given server is used alone; otherwise the servers come from the fetched config
            saveServers(server?.let { listOf(it) } ?: fetchConfig()?.servers ?: return@launch)
        }
    }

    suspend fun notifyError(error: Root.Error) {
        errorChannel.emit(error)
    }

    // Keeps only the blacklisted packages that are installed with a launcher activity
    private suspend fun findInstalledBlacklisted(): Set<String> {
        val blacklist = Root.getBlacklist(context)
        // When the stored blacklist is empty, the launcher query is skipped and the stored list is
        // left unchanged.
        if (blacklist.isEmpty()) return emptySet()

        val packages = context.packageManager.getLauncherActivities()
            .map { it.activityInfo.packageName }
            .toMutableSet()

        // For example, launcher packages {a, b, c} and blacklist {b, d} leave {b}.
        packages.retainAll(blacklist)
        Root.saveBlacklist(context, packages)
        return packages
    }

    private suspend fun fetchConfig(): Config? {
        var token = getSessionToken(context)
        // When there is no stored token, the exchange is skipped and the config is requested with
        // the token as read.
        if (0 < token.length) {
            // Exchange the stored session token; unknown failures fall back to an empty token
            when (val result = AccountRepository.parseSessionToken(context, token)) {
                is Result.Ok -> token = result.value.token
                is Result.Err -> {
                    // A 401 means the stored token is rejected, while 403, 418 and 429 end the
                    // attempt with CHECK_TOKEN_ERROR. Any other code clears the token and still
                    // requests the config.
                    when (result.value.statusCode) {
                        401 -> {
                            mutableStatus.value = Root.Status.DISCONNECTED
                            notifyError(Root.Error.INVALID_TOKEN)
                            return null
                        }

                        403, 418, 429 -> {
                            mutableStatus.value = Root.Status.DISCONNECTED
                            notifyError(Root.Error.CHECK_TOKEN_ERROR)
                            return null
                        }

                        else -> token = ""
                    }
                }
            }
        }

        // Uses the exchanged token if the exchange succeeded, and otherwise the stored or cleared
        // one.
        return when (val result = AccountRepository.getConfig2(context, token)) {
            is Result.Ok -> {
                // The encrypted domain keys are written to rootPrefs before the config is
                // returned, so they are stored before saveServers runs.
                result.value.also { config ->
                    val domainKeys = encrypt(config.domainKeys.toString())
                    context.rootPrefs.edit { it[domainKeysKey] = domainKeys }
                }
            }

            is Result.Err -> {
                mutableStatus.value = Root.Status.DISCONNECTED
                // Only 401 maps to INVALID_TOKEN, and every other failure status becomes
                // GET_CONFIG_ERROR.
                val error = when (result.value.statusCode) {
                    401 -> Root.Error.INVALID_TOKEN
                    else -> Root.Error.GET_CONFIG_ERROR
                }
                notifyError(error)
                null
            }
        }
    }

    /**
     * Receives either the single server passed to connect or the fetched config's servers, and
     * blacklist is already updated when it is called.
     */
    abstract suspend fun saveServers(servers: List<Config.Server>)

    companion object {
        // Static entry points, owner first, that the compiled continuations of these two private
        // functions (SetContinuation, StateContinuation) call.
        @JvmStatic
        suspend fun findInstalledBlacklisted(owner: RootManager) = owner.findInstalledBlacklisted()

        @JvmStatic
        suspend fun fetchConfig(owner: RootManager) = owner.fetchConfig()
    }
}
