package com.velvovik.adapters.applovin

import android.util.Log
import android.view.View
import com.applovin.impl.c3_2
import com.applovin.impl.d5_2
import com.applovin.impl.sdk.l_2
import com.applovin.impl.sdk.m_2
import com.applovin.impl.sdk.q_2
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.api.MediationApi

fun AppLovinSdk.getCoreSdk(): l_2 = a()

fun AppLovinSdk.getSettingsImpl(): d5_2 = getCoreSdk().q0()

// Replaces the package name kept in a static field of the AppLovin SDK.
fun overridePackageName(name: String) {
    // Sets a static field by reflection. Any failure is only logged, leaving the field unchanged.
    try {
        m_2::class.java.getDeclaredField("j").let { field ->
            field.isAccessible = true
            field.set(null, name)
        }
    } catch (e: Throwable) {
        Log.w("CAS.AI_C", "Failed to override package name", e)
    }
}

fun c3_2.getAdapterClassName(): String? {
    val className: String? = try {
        // Keeps the class name only when it contains "MediationAdapter". Any exception gives null,
        // which is logged only in debug mode.
        b()?.takeIf { it.contains("MediationAdapter") }
    } catch (ignored: Throwable) {
        null
    }
    if (className == null && MediationApi.isDebugMode()) {
        Log.e("CAS.AI_C", "Failed to get adapter class name")
    }
    return className
}

// Invokes the internal int value setter declared in the ad's superclass.
fun c3_2.setInternalAdValue(key: String, value: Int) {
    try {
        // getDeclaredMethod does not search superclasses, so the lookup starts at the superclass.
        // Failures are logged and ignored.
        val c = c3_2::class.java.superclass.getDeclaredMethod(
            "c", String::class.java, Integer.TYPE
        )
        c.isAccessible = true
        c.invoke(this, key, value)
    } catch (e: Throwable) {
        Log.w("CAS.AI_C", "setInternalAdValue failed", e)
    }
}

private fun AppLovinSdk.getAdServiceImpl(): q_2 = getCoreSdk().c0()

fun AppLovinSdk.submitAd(spec: c3_2) {
    getAdServiceImpl().a(spec)
}

fun c3_2.resetAdValue() = setInternalAdValue("susaode", 0)

/**
 * Null when the MAX ad is not a c3_2.
 */
fun MaxAd.asAppLovinAd(): c3_2? {
    return this as? c3_2
}

fun c3_2.toView(): View? {
    return this.z()
}
