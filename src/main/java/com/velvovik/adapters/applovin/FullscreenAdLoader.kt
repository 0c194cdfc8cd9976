/*
 * Loads and shows fullscreen ads of the MaxAdFormat fixed at construction, through
 * MaxFullscreenAdImpl. execute builds the ad with the overridable createAd, attaches this object
 * as listener, revenue listener and activity supplier, applies extra parameters, stores the ad and
 * starts loading. onAdLoaded consumes the request, resets an internal ad value and reports the
 * load to the screen request. showScreen later shows the stored ad with the listener's placement,
 * custom data and current activity, and reward callbacks go to the attached listener.
 */
package com.velvovik.adapters.applovin

import android.app.Activity
import android.content.Context
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.core.CoreAdapterRegistry
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.ScreenAd
import ads.AdError2
import cas.SdkVersions
import com.velvovik.internal.services.ServiceLocator

@Suppress("MemberVisibilityCanBePrivate")
open class FullscreenAdLoader(private val format: MaxAdFormat) : AppLovinBaseAdapter(), ScreenAd,
    MaxFullscreenAdImpl.ActivitySupplier, MaxRewardedAdListener {


    final override fun execute(request: MediationAdRequest) {
        setRequest(request)
        val context = request.getContext()
        // createAd is open so that a subclass can build the ad differently; the default passes
        // this loader as the activity supplier.
        val adImpl = createAd(context, request.unitId)

        adImpl.setListener(this)
        adImpl.setRevenueListener(this)
        adImpl.setExtraParameter("disable_auto_retries", "true")
        SdkVersions.targeting.getContentUrl()?.let {
            adImpl.setExtraParameter("content_url", it)
        }
        CoreAdapterRegistry.getDarkMode()?.let {
            adImpl.setExtraParameter("dark_mode", it)
        }
        request.parseTrueExtraKeys()?.forEach {
            adImpl.setExtraParameter(it, "true")
        }
        request.parseFalseExtraKeys()?.forEach {
            adImpl.setExtraParameter(it, "false")
        }

        this.adImpl = adImpl
        adImpl.loadAd()
    }

    override fun destroy() {
        super.destroy()
        // The base class clears the request first; once the ad is dropped, showScreen reports
        // NOT_READY.
        adImpl?.destroy()
        adImpl = null
    }

    private var adImpl: MaxFullscreenAdImpl? = null

    protected open fun createAd(context: Context, unitId: String): MaxFullscreenAdImpl {
        return MaxFullscreenAdImpl(
            unitId, format, this, format.label,
            AppLovinSdk.getInstance(context).getCoreSdk(), context
        )
    }

    final override fun getActivity(): Activity? {
        // Null while no listener is attached or the context service has no current activity.
        return getListener()?.contextService?.currentActivity()
    }

    override fun onAdLoaded(ad: MaxAd) {
        super.onAdLoaded(ad)
        // The request is consumed here, so only the first load callback after execute is reported.
        val request = getRequest() ?: return
        setRequest(null)
        ad.asAppLovinAd()?.resetAdValue()
        request.asScreenRequest().onAdLoaded(this)
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        getListener()?.onAdRewarded(this)
    }

    final override fun showScreen(listener: MediationAdListener) {
        val adImpl = adImpl
        // Reached when execute never ran or destroy has already cleared the ad.
        if (adImpl == null) {
            listener.onAdError(this, AdError2.NOT_READY)
            return
        }

        // The user id is set only for RewardedAdLoader, just before showing.
        if (this is RewardedAdLoader) {
            // A null user id leaves whatever identifier the SDK settings already hold.
            ServiceLocator.settings.userId?.let {
                AppLovinSdk.getInstance(listener.contextService.getContext()).settings.userIdentifier = it
            }
        }

        // Reading the placement or custom data may throw; either then falls back to null, so the
        // ad is still shown.
        val placement = try {
            listener.placement
        } catch (ignored: Throwable) {
            null
        }

        val customData = try {
            listener.customData
        } catch (ignored: Throwable) {
            null
        }

        adImpl.showAd(placement, customData, listener.contextService.currentActivity())
    }
}
