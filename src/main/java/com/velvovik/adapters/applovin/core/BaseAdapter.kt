/*
 * Base for the MAX-side format adapters. It acts as the core ad's listener, keeps the loaded ad
 * and the activity given to show, and turns core failures into MAX errors that subclasses forward
 * through onLoadFailed and onDisplayFailed. A subclass's onAdLoaded must call this one, so the ad
 * is stored and wired before show runs. release destroys the ad and clears both references.
 */
package com.velvovik.adapters.applovin.core

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.applovin.mediation.adapter.MaxAdapterError
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.ScreenAd
import com.velvovik.sdk.AdFormat
import ads.AdError2

internal abstract class BaseAdapter(
    override val format: AdFormat,
    val price: Double
) : MediationAdListener {

    final override fun getLogTag(): String =
        "${format.getDisplayName()} > Bridge"

    override val contextService: ContextService
        get() = MediationApi.contextService

    override val placement: String?
        get() = null

    val userId: String?
        get() = null

    /**
     * Volatile, so a write from onAdLoaded, setAd or release is seen by reads on other threads.
     */
    @Volatile
    private var ad: CoreAd? = null

    // Activity passed to show(), preferred over the context service's one
    private var activity: Activity? = null

    fun onAdRequested(ad: CoreAd) {
    }

    open fun onAdLoaded(request: MediationAdRequest, ad: CoreAd) {
        this.ad = ad
        ad.setListener(this)
    }

    /**
     * Expiry is reported to MAX as a load failure with AD_EXPIRED.
     */
    final override fun onAdExpired(ad: CoreAd) {
        onLoadFailed(MaxAdapterError.AD_EXPIRED)
    }

    override fun onRewardEarned(ad: CoreAd) {
    }

    override fun onAdHidden(ad: CoreAd) {
    }

    override fun onAdDismissed(ad: CoreAd) {
    }

    override fun onAdImpression(ad: CoreAd) {
    }

    override fun getSourceName(): String? = null

    abstract fun onLoadFailed(error: MaxAdapterError)

    abstract fun onDisplayFailed(
        error: MaxAdapterError,
        extraInfo: Bundle?
    )

    fun getAd(): CoreAd? {
        return ad
    }

    fun setAd(ad: CoreAd?) {
        this.ad = ad
    }

    /**
     * Returns null rather than an empty bundle when the ad has no creative id.
     */
    fun createExtras(ad: CoreAd): Bundle? {
        val creativeId = ad.creativeId
        if (creativeId != null) {
            val bundle = Bundle()
            bundle.putString("creative_id", creativeId)
            return bundle
        }
        return null
    }

    /**
     * The activity from show wins over the context service's current one. If neither exists,
     * failAd reports AdError2(13) as a display failure and null is returned.
     */
    override fun getActivity(ad: CoreAd): Activity? {
        val activity = activity ?: contextService.currentActivity()
        if (activity != null) {
            return activity
        }
        failAd(ad, AdError2(13))
        return null
    }

    /**
     * Keeps MAX's AD_DISPLAY_FAILED code and message and attaches the AdError2 code and message as
     * the mediated error.
     */
    override fun failAd(ad: CoreAd, error: AdError2) {
        val displayFailed = MaxAdapterError.AD_DISPLAY_FAILED
        onDisplayFailed(
            MaxAdapterError(displayFailed.code, displayFailed.message, error.code, error.message),
            null
        )
    }

    /**
     * Only a ScreenAd can be shown, so a banner or a missing ad fails at once. The activity is
     * stored before showScreen so that getActivity can return it during the show. Any exception
     * from the show becomes AD_DISPLAY_FAILED.
     */
    fun show(activity: Activity) {
        val ad = ad as? ScreenAd
        if (ad == null) {
            onDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED, null)
            return
        }
        this.activity = activity
        try {
            ad.setListener(this)
            ad.showScreen(this)
        } catch (e: Throwable) {
            if (AdLog.isLoggable(this, Log.ERROR)) {
                AdLog.log(this, "${ad.sourceName}: Show screen failed " + Log.getStackTraceString(e), Log.ERROR)
            }
            onDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED, null)
        }
    }

    /**
     * Subclasses call this first and then clear their own listener.
     */
    open fun release() {
        ad?.destroy()
        ad = null
        activity = null
    }
}
