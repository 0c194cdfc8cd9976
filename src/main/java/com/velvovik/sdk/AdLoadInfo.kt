package com.velvovik.sdk

/** How long the app had run and how often it was launched when an ad loaded. */
interface AdLoadInfo {
    fun startupSeconds(): Double

    fun launchCount(): Int
}
