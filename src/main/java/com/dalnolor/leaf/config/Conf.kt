/*
 * Builds the text of a leaf config. Proxies and groups render their own lines when they are
 * constructed, and toConf stitches the hosts, the proxies, one group and a catch-all rule into
 * sections.
 */
package com.dalnolor.leaf.config

/** A [Host] entry: the tag, used as a proxy's address, resolves to these ips. */
class Host(val tag: String, val ips: List<String>)

/** One [Proxy] line of the leaf config; id is its tag, which groups name as their actors. */
sealed class Proxy(val id: String, internal val line: String) {

    /**
     * E.g. tag p, address h, port 8388, method m and password s give "p = ss, h, 8388,
     * encrypt-method=m, password=s".
     */
    class Shadowsocks(tag: String, address: String, port: Int, encryptMethod: String, password: String) :
        Proxy(tag, "$tag = ss, $address, $port, encrypt-method=$encryptMethod, password=$password")

    class Trojan(
        tag: String, address: String, port: Int, password: String,
        sni: String, ws: Boolean, wsPath: String, wsHost: String,
    ) : Proxy(tag, trojanLine(tag, address, port, password, sni, ws, wsPath, wsHost))

    /** Trojan over leaf's own multiplexed transport (amux), which only the leaf engine speaks. */
    class Leaf(
        tag: String, address: String, port: Int, password: String,
        sni: String, ws: Boolean, wsPath: String, wsHost: String,
    ) : Proxy(tag, trojanLine(tag, address, port, password, sni, ws, wsPath, wsHost) + ", amux=true")
}

/**
 * Optional parts are added only when set: sni when it is non-empty, and ws-path and ws-host only
 * when ws is true and the value is non-empty. E.g. an empty sni, ws true and path /w give "t =
 * trojan, h, 443, password=p, ws=true, ws-path=/w".
 */
private fun trojanLine(tag: String, address: String, port: Int, password: String, sni: String, ws: Boolean, wsPath: String, wsHost: String) =
    buildString {
        append("$tag = trojan, $address, $port, password=$password")
        if (sni.isNotEmpty()) append(", sni=$sni")
        if (ws) {
            append(", ws=true")
            if (wsPath.isNotEmpty()) append(", ws-path=$wsPath")
            if (wsHost.isNotEmpty()) append(", ws-host=$wsHost")
        }
    }

/** One [Proxy Group] line of the leaf config. */
sealed class ProxyGroup(val tag: String, internal val line: String) {

    /** Tries the actors in order; with healthCheck, leaf probes them and skips the dead ones. */
    class Failover(tag: String, actors: List<String>, healthCheck: Boolean) :
        ProxyGroup(tag, "$tag = failover, ${actors.joinToString(", ")}, health-check=$healthCheck")
}

/** The leaf config text: all traffic goes to the group. The VPN start fills [General] in. */
fun toConf(hosts: List<Host>, proxies: List<Proxy>, group: ProxyGroup): String = buildString {
    appendLine("[General]")
    appendLine("loglevel = warn")
    // With no hosts, the [Host] section and its blank line are left out.
    if (hosts.isNotEmpty()) {
        appendLine()
        appendLine("[Host]")
        // E.g. tag h with ips a and b gives "h = a, b".
        hosts.forEach { appendLine("${it.tag} = ${it.ips.joinToString(", ")}") }
    }
    appendLine()
    appendLine("[Proxy]")
    proxies.forEach { appendLine(it.line) }
    appendLine()
    appendLine("[Proxy Group]")
    appendLine(group.line)
    appendLine()
    // FINAL sends every connection that no earlier rule matched to the group, and no other rule is
    // written, so all traffic takes it.
    appendLine("[Rule]")
    appendLine("FINAL, ${group.tag}")
}
