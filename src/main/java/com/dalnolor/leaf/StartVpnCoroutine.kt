/*
 * Sets up the VPN interface and then launches the leaf engine on it. It resets the service, builds
 * a TUN session routing all IPv4 traffic minus blacklisted packages, and splices the descriptor
 * number into the config's [General] section. Missing site.dat and geo.mmdb are handed to
 * ScreenLoadSuspendLambda on the IO dispatcher before ASSET_LOCATION points at filesDir.
 */
package com.dalnolor.leaf

import android.content.pm.PackageManager
import android.system.Os
import com.solvator.R
import com.dalnolor.leaf.utils.NetworkUtilsKt.getWifiIpv4Address
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StartVpnCoroutine(private val service: LeafService, private val blacklist: Collection<String>, private val config: String) {
    suspend fun invokeSuspend(scope: CoroutineScope) {
        LeafService.reset(service)
        val builder2 = service.Builder()
            .setSession("leaf")
            .addAddress("10.255.0.1", 24)
            .addDnsServer("1.1.1.1")
            .addRoute("0.0.0.0", 0)

        // Packages that are not installed raise NameNotFoundException and are skipped.
        for (packageName in blacklist) {
            try {
                builder2.addDisallowedApplication(packageName)
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }

        val descriptor = builder2.establish()
        // detachFd gives this code ownership of the raw descriptor number; a null from establish
        // ends the start with CREATE_TUN_FAILED.
        val vpnFd = descriptor?.detachFd()
        if (vpnFd == null) {
            service.errors.emit(Leaf.Error.CREATE_TUN_FAILED)
            service.stop()
            return
        }

        var fdConfig: String
        // A config without a [General] header yields an empty string, reported as INVALID_CONFIG
        // below.
        if (!config.contains("[General]")) {
            fdConfig = ""
        } else {
            val configG = """
                [General]
                tun-fd = $vpnFd
                socks-interface = ${getWifiIpv4Address(service)}
                socks-port = 1181
            """.trimIndent()
            // Replace the first "[General]" header (9 chars) with the TUN settings block
            val idx = config.indexOf("[General]")
            // For "[Rule]\n[General]\nx=1", idx is 7, giving "[Rule]\n" plus the block plus
            // "\nx=1", so keys after the header are kept.
            fdConfig = if (idx >= 0) {
                config.substring(0, idx) + configG + config.substring(idx + 9)
            } else {
                config
            }
        }

        if (fdConfig.isEmpty()) {
            service.errors.emit(Leaf.Error.INVALID_CONFIG)
            service.stop()
            return
        }

        val filesList = service.filesDir.list()
        val hasSiteDat = filesList?.contains("site.dat") ?: false
        // If filesDir.list() returns null, neither asset is fetched, since both checks need a
        // non-null list.
        if (filesList != null && !hasSiteDat) {
            val ioDispatcher = Dispatchers.IO
            withContext(ioDispatcher, ScreenLoadSuspendLambda(service, "site.dat", R.raw.site))
        }

        val hasGeoDb = filesList?.contains("geo.mmdb") ?: false
        if (filesList != null && !hasGeoDb) {
            val ioDispatcher2 = Dispatchers.IO
            withContext(ioDispatcher2, ScreenLoadSuspendLambda(service, "geo.mmdb", R.raw.geo))
        }

        Os.setenv("ASSET_LOCATION", service.filesDir.absolutePath, true)
        val ioDispatcher3 = Dispatchers.IO
        // launch returns at once; a failed engine start is reported later by StartLeafCoroutine.
        service.job = scope.launch(ioDispatcher3) { 
            StartLeafCoroutine(service, fdConfig).invokeSuspend()
        }
    }
}
