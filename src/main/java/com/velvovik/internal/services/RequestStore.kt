package com.velvovik.internal.services

import android.content.Context
import android.content.SharedPreferences

/** The app's count of ad requests, by CAS ID and format key. */
internal class RequestStore(context: Context) {
    /**
     * Android keeps one SharedPreferences object per name, so every RequestStore shares the same
     * "cas_requests" data.
     */
    @JvmField val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("cas_requests", Context.MODE_PRIVATE)
}
