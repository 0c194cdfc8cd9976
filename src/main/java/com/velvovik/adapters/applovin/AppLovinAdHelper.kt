/*
 * Extension helpers give the adapters access to AppLovin SDK internals: the core SDK object, its
 * settings and ad service, and members of MaxAdImpl. Three helpers reach private members by
 * reflection or read a possibly failing property, and each catches any Throwable, so a failure is
 * logged and never thrown to the caller. The banner and fullscreen adapters call these helpers
 * after a MAX ad loads.
 */
package com.velvovik.adapters.applovin

import android.util.Log
import android.view.View
import com.applovin.impl.MaxAdImpl
import com.applovin.impl.SettingValues
import com.applovin.impl.sdk.CoreSdk
import com.applovin.impl.sdk.PackageNameHolder
import com.applovin.impl.sdk.MaxAdService
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk
import com.velvovik.mediation.api.MediationApi

fun AppLovinSdk.getCoreSdk(): CoreSdk = core

fun AppLovinSdk.getSettingsImpl(): SettingValues = getCoreSdk().settingValues

// Replaces the package name kept in a static field of the AppLovin SDK.
fun overridePackageName(name: String) {
    try {
        // The field is looked up by name on PackageNameHolder and set with a null receiver, which
        // works only for a static field; any lookup or access failure is caught below and only
        // logged.
        PackageNameHolder::class.java.getDeclaredField("j").let { field ->
            field.isAccessible = true
            field.set(null, name)
        }
    } catch (e: Throwable) {
        Log.w("CAS.AI_C", "Failed to override package name", e)
    }
}

fun MaxAdImpl.getAdapterClassName(): String? {
    val className: String? = try {
        // Only a name containing "MediationAdapter" is returned; a null name, any other name, or
        // an exception while reading it gives null.
        adapterName?.takeIf { it.contains("MediationAdapter") }
    } catch (ignored: Throwable) {
        null
    }
    if (className == null && MediationApi.isDebugMode()) {
        Log.e("CAS.AI_C", "Failed to get adapter class name")
    }
    return className
}

// Invokes the internal int value setter declared in the ad's superclass.
fun MaxAdImpl.setInternalAdValue(key: String, value: Int) {
    try {
        // The method is looked up on the direct superclass of MaxAdImpl, not on MaxAdImpl itself,
        // with a (String, int) signature, then invoked on this ad.
        val c = MaxAdImpl::class.java.superclass.getDeclaredMethod(
            "c", String::class.java, Integer.TYPE
        )
        c.isAccessible = true
        c.invoke(this, key, value)
    } catch (e: Throwable) {
        Log.w("CAS.AI_C", "setInternalAdValue failed", e)
    }
}

private fun AppLovinSdk.getAdServiceImpl(): MaxAdService = getCoreSdk().adService

fun AppLovinSdk.releaseAd(ad: MaxAdImpl) {
    getAdServiceImpl().releaseAd(ad)
}

/**
 * Failures are only logged, as in setInternalAdValue; FullscreenAdLoader calls this after each
 * processed load.
 */
fun MaxAdImpl.resetAdValue() = setInternalAdValue("susaode", 0)

/**
 * Null when the MAX ad is not a MaxAdImpl.
 */
fun MaxAd.asAppLovinAd(): MaxAdImpl? {
    return this as? MaxAdImpl
}

fun MaxAdImpl.toView(): View? {
    return this.view
}
