/*
 * Builds a Leaf engine configuration from a list of server settings and connects through it,
 * exposing the engine's receive and transmit counters as this manager's usage flows. saveServers
 * turns each supported server into a proxy, adds host entries for servers with explicit IPs, and
 * puts every proxy into one failover group. It then hands the group to leaf.connect with the
 * inherited blacklist.
 */
package com.dalnolor.root

import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.dalnolor.leaf.FlowOperator
import com.dalnolor.leaf.Leaf
import kotlinx.coroutines.launch
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.flow.StateFlow
import com.dalnolor.leaf.config.Host
import com.dalnolor.leaf.config.Proxy
import com.dalnolor.leaf.config.ProxyGroup
import com.dalnolor.leaf.config.toConf
import com.dalnolor.root.model.Config

/**
 * Connects through the Leaf engine, using a failover group built from the given servers.
 */
class ProxyConnector(context: Context, val leaf: Leaf) : RootManager(context) {

    companion object {
        /**
         * Tags join protocol and list index, so servers that share a protocol still get distinct
         * tags. For example, the third server with protocol "ss" becomes "ss_2".
         */
        private fun proxyTag(server: Config.Server, index: Int) = "${server.protocol}_${index}"

        // Registers a host entry when the server lists explicit IPs and returns the tag to use as address.
        private fun addHost(
            hosts: ArrayList<Host>,
            proxyTag: String,
            defaultHost: String,
            ips: List<String>
        ): String {
            // With an empty IP list, the server's own host is used as the address. Otherwise the
            // proxy points at a host tag such as "ss_2.host", whose entry holds the IPs.
            return if (ips.isNotEmpty()) {
                val hostTag = "$proxyTag.host"
                hosts.add(Host(hostTag, ips))
                hostTag
            } else {
                defaultHost
            }
        }
    }

    override val usageRxFlow: StateFlow<Long> = leaf.usageRxFlow

    override val usageTxFlow: StateFlow<Long> = leaf.usageTxFlow

    override fun disconnect() {
        leaf.disconnect()
    }

    override fun onCreate(owner: LifecycleOwner) {
        // The owner's scope is kept in the inherited field, and the launched block is cancelled
        // when that lifecycle is destroyed.
        scope = owner.lifecycleScope
        owner.lifecycleScope.launch(block = FlowOperator(this, null, 6))
    }

    override suspend fun saveServers(servers: List<Config.Server>) {
        // An empty list never reaches the engine. Instead, the status becomes disconnected and an
        // error is reported.
        if (servers.isEmpty()) {
            mutableStatus.value = Root.Status.DISCONNECTED
            notifyError(Root.Error.NO_SERVER_AVAILABLE)
            return
        }
        val hosts = arrayListOf<Host>()
        val proxies = arrayListOf<Proxy>()
        // A protocol other than "ss", "trojan" or "leaf" adds no proxy but still uses up an index,
        // so tags can skip numbers.
        servers.forEachIndexed { index, server ->
            when (server.protocol) {
                "ss" -> proxies.add(
                    Proxy.Shadowsocks(
                        proxyTag(server, index),
                        addHost(hosts, proxyTag(server, index), server.host, server.ips),
                        server.port,
                        server.encryptMethod,
                        server.password
                    )
                )

                "trojan" -> proxies.add(
                    Proxy.Trojan(
                        proxyTag(server, index),
                        addHost(hosts, proxyTag(server, index), server.host, server.ips),
                        server.port,
                        server.password,
                        server.sni,
                        server.ws,
                        server.wsPath,
                        server.wsHost
                    )
                )

                "leaf" -> proxies.add(
                    Proxy.Leaf(
                        proxyTag(server, index),
                        addHost(hosts, proxyTag(server, index), server.host, server.ips),
                        server.port,
                        server.password,
                        server.sni,
                        server.ws,
                        server.wsPath,
                        server.wsHost
                    )
                )
            }
        }
        // The failover group lists the proxy ids in server order. It is empty when no server had a
        // supported protocol.
        val conf = toConf(
            hosts,
            proxies,
            ProxyGroup.Failover("proxy_group", proxies.map { it.id }, true)
        )
        leaf.connect(conf, blacklist)
    }
}
