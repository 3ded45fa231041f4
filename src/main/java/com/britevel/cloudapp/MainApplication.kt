package com.britevel.cloudapp

import android.app.Application

import com.britevel.cloudapp.flutter.VersionHelperPlugin

/**
 * The app's process: hands itself to the plugin, which initialises the SDKs with it.
 */
class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // This is set before any activity is created, so the plugin has it when the engine is
        // configured.
        VersionHelperPlugin.application = this
    }
}
