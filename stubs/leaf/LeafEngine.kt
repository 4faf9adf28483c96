// Stand-in for the native leaf proxy engine (leaf-ffi), which can't be had here. It checks the
// config text as leaf does (sections, proxies, proxy groups, rules, hosts, tun-fd) and returns
// leaf's error codes, then "runs" until shut down, forwarding no traffic.
package leaf

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch

/**
 * Keeps one latch per runtime id in a concurrent map. runWithConfigString first checks the config,
 * then registers its latch with putIfAbsent, so a second run on a live id gets
 * ERR_RUNTIME_MANAGER, and then waits on that latch. shutdown removes the latch and counts it
 * down, which releases the waiting call, and returns false for an id that has no runtime.
 * isRunning is true only from registration until shutdown, so it stays false while the config is
 * still being checked.
 */
object LeafEngine {
    const val ERR_OK = 0
    const val ERR_CONFIG = 2
    const val ERR_RUNTIME_MANAGER = 7

    private val PROXY_KEYS = mapOf(
        "direct" to emptyList(), "reject" to emptyList(), "drop" to emptyList(),
        "redirect" to emptyList(), "socks" to emptyList(), "vmess" to listOf("username"),
        "shadowsocks" to listOf("encrypt-method", "password"), "ss" to listOf("encrypt-method", "password"),
        "trojan" to listOf("password"),
    )
    private val GROUP_KINDS = setOf("failover", "tryall", "static", "select", "chain", "retry")
    private val RULE_TYPES = setOf(
        "DOMAIN", "DOMAIN-SUFFIX", "DOMAIN-KEYWORD", "IP-CIDR", "GEOIP", "EXTERNAL", "PORT-RANGE", "NETWORK", "INBOUND-TAG",
    )
    private val runtimes = ConcurrentHashMap<Int, CountDownLatch>()

    /** leaf_run_with_config_string: blocks while the runtime runs; 0 once shut down, else the error. */
    fun runWithConfigString(rtId: Int, config: String): Int {
        val error = check(config)
        if (error != ERR_OK) return error
        val latch = CountDownLatch(1)
        if (runtimes.putIfAbsent(rtId, latch) != null) return ERR_RUNTIME_MANAGER
        latch.await()
        return ERR_OK
    }

    fun isRunning(rtId: Int): Boolean = runtimes.containsKey(rtId)

    fun shutdown(rtId: Int): Boolean = runtimes.remove(rtId)?.countDown() != null

    private fun check(config: String): Int {
        val sections = mutableMapOf<String, MutableList<Pair<String, List<String>>>>()
        var section: MutableList<Pair<String, List<String>>>? = null
        for (raw in config.lines()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue
            if (line.startsWith("[") && line.endsWith("]")) {
                section = sections.getOrPut(line.substring(1, line.length - 1).trim()) { mutableListOf() }
                continue
            }
            val target = section ?: return ERR_CONFIG
            val items = line.split(",").map { it.trim() }
            val eq = items[0].indexOf('=')
            if (eq < 0) {
                target += "" to items
            } else {
                target += items[0].substring(0, eq).trim() to listOf(items[0].substring(eq + 1).trim()) + items.drop(1)
            }
        }
        for ((key, values) in sections["General"].orEmpty()) {
            val number = values[0].toIntOrNull()
            when (key) {
                "" -> return ERR_CONFIG
                "tun-fd" -> if (number == null || number < 0) return ERR_CONFIG
                "socks-port", "http-port" -> if (number == null || number !in 1..65535) return ERR_CONFIG
            }
        }
        val tags = mutableSetOf<String>()
        for ((tag, values) in sections["Proxy"].orEmpty()) {
            val required = PROXY_KEYS[values[0]] ?: return ERR_CONFIG
            if (tag.isEmpty() || !tags.add(tag)) return ERR_CONFIG
            if (values[0] in setOf("direct", "reject", "drop")) continue
            val port = values.getOrNull(2)?.toIntOrNull() ?: return ERR_CONFIG
            val options = values.drop(3).associate { it.substringBefore('=').trim() to it.substringAfter('=', "").trim() }
            if (port !in 1..65535 || required.any { options[it].isNullOrEmpty() }) return ERR_CONFIG
        }
        val groups = sections["Proxy Group"].orEmpty()
        for ((tag, values) in groups) if (tag.isEmpty() || values[0] !in GROUP_KINDS || !tags.add(tag)) return ERR_CONFIG
        for ((_, values) in groups) {
            val actors = values.drop(1).filter { '=' !in it }
            if (actors.isEmpty() || actors.any { it !in tags }) return ERR_CONFIG
        }
        if (tags.isEmpty()) return ERR_CONFIG
        for ((host, ips) in sections["Host"].orEmpty()) {
            if (host.isEmpty() || ips.any { !it.matches(Regex("[0-9.]+|[0-9a-fA-F:]*:[0-9a-fA-F:.]*")) }) return ERR_CONFIG
        }
        for ((key, values) in sections["Rule"].orEmpty()) {
            if (key.isNotEmpty()) return ERR_CONFIG
            val type = values[0]
            if (type == "FINAL" && values.size == 2 && values[1] in tags) continue
            if (type !in RULE_TYPES || values.size != 3 || values[2] !in tags) return ERR_CONFIG
        }
        return ERR_OK
    }
}
