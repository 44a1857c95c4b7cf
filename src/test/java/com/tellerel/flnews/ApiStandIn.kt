package com.tellerel.flnews

import apistub.ApiServer

/**
 * Starts the API stand-in (stubs/api) once per test JVM. Call it from @BeforeClass: the stand-in's TLS must be
 * set up before Robolectric makes Conscrypt the first security provider. The app's hosts reach it through
 * CustomDns (flnews.dns, given in surefire's argLine, set here when missing).
 */
object ApiStandIn {
    fun start() {
        if (System.getProperty("flnews.api.running") != null) return
        ApiServer.start()
        System.setProperty("flnews.api.running", "true")
        if (System.getProperty("flnews.dns").isNullOrEmpty()) System.setProperty("flnews.dns", "127.0.0.1")
    }
}
