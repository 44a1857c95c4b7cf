package com.tellerel.flnews

import android.app.Application

/**
 * The manifest's application class: keeps the instance that the screens reach statically.
 */
class SportsApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        lateinit var app: SportsApplication
    }
}
