package com.tellerel.flnews.net

import okhttp3.Dns
import java.net.InetAddress

/**
 * Host lookup for HttpManager's client. When the system property flnews.dns holds an address, every
 * host name, IP literals too, resolves to it (a local API stand-in); otherwise ordinary DNS.
 */
class CustomDns : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        val address = System.getProperty("flnews.dns")
        if (address.isNullOrEmpty()) return Dns.SYSTEM.lookup(hostname)
        // If flnews.dns holds a host name rather than an IP, getByName resolves it by ordinary DNS
        // first. getByAddress keeps the asked-for host name on the result.
        return listOf(InetAddress.getByAddress(hostname, InetAddress.getByName(address).address))
    }
}
