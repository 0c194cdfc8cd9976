package com.velvovik.internal.services

import android.content.Context
import com.velvovik.sdk.base.MainThread
import java.util.concurrent.TimeUnit

/**
 * The device's Google advertising id and app set id, read through Google Play services when the app
 * bundles them. Reading blocks, so it is done once, on the first call off the main thread.
 */
internal class DeviceIds {
    private var isRead = false
    private var advertisingIdValue: String? = null
    private var limitAdTrackingValue: Boolean? = null
    private var appSetIdValue: String? = null
    private var appSetIdScopeValue = 0

    val advertisingId: String?
        get() = read().advertisingIdValue

    /** Whether the user limits ad tracking; null when unknown. */
    val limitAdTracking: Boolean?
        get() = read().limitAdTrackingValue

    val appSetId: String?
        get() = read().appSetIdValue

    /** The scope of the app set id: 1 this app, 2 the apps of its developer; 0 when unknown. */
    val appSetIdScope: Int
        get() = read().appSetIdScopeValue

    @Synchronized
    private fun read(): DeviceIds {
        // On the main thread the values read as null, with scope 0, and the read is not marked
        // done, so a later background call still performs it.
        if (isRead || MainThread.isMainThread()) return this
        // Before attach there is no application; the read is likewise left for a later call.
        val context = ServiceLocator.contextService.getApplication() ?: return this
        // Marked before the lookups, so a failed lookup is not tried again in this process.
        isRead = true
        try {
            // Reached by reflection so the SDK runs without Play services; a missing class throws
            // and leaves the values null.
            val info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                .getMethod("getAdvertisingIdInfo", Context::class.java)
                .invoke(null, context)
            if (info != null) {
                val infoClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient\$Info")
                advertisingIdValue = infoClass.getMethod("getId").invoke(info) as String?
                limitAdTrackingValue = infoClass.getMethod("isLimitAdTrackingEnabled").invoke(info) as Boolean?
            }
        } catch (e: Throwable) {
            // The app has no Google Play services ads identifier, or it is not available
        }
        // The app set lookup runs even when the advertising id lookup failed.
        try {
            val client = Class.forName("com.google.android.gms.appset.AppSet")
                .getMethod("getClient", Context::class.java)
                .invoke(null, context)
            val task = Class.forName("com.google.android.gms.appset.AppSetIdClient")
                .getMethod("getAppSetIdInfo")
                .invoke(client)
            // Blocks for up to 2000 ms while the lock is held, so other readers wait; a timeout
            // throws and leaves the app set values unset.
            val info = Class.forName("com.google.android.gms.tasks.Tasks")
                .getMethod(
                    "await", Class.forName("com.google.android.gms.tasks.Task"),
                    Long::class.javaPrimitiveType, TimeUnit::class.java
                )
                .invoke(null, task, 2000L, TimeUnit.MILLISECONDS)
            if (info != null) {
                val infoClass = Class.forName("com.google.android.gms.appset.AppSetIdInfo")
                appSetIdValue = infoClass.getMethod("getId").invoke(info) as String?
                appSetIdScopeValue = infoClass.getMethod("getScope").invoke(info) as Int
            }
        } catch (e: Throwable) {
            // The app has no Google Play services app set, or it is not available
        }
        return this
    }
}
