package com.dalnolor.root.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull

/**
 * The VPN config the server sends: the servers to connect through, and the domain keys that the
 * root library is handed back on every later call (stored as their JSON text).
 */
@Serializable
data class Config(
    val servers: List<Server>,
    val domainKeys: JsonElement = JsonNull,
) {
    /** protocol is "ss", "trojan" or "leaf"; ips, when given, stand in for resolving host. */
    @Serializable
    data class Server(
        val protocol: String,
        val host: String,
        val ips: List<String> = emptyList(),
        val port: Int,
        val encryptMethod: String = "",
        val password: String = "",
        val sni: String = "",
        val ws: Boolean = false,
        val wsPath: String = "",
        val wsHost: String = "",
    )
}
