/*
 * Tracks one load: the ad it got, whether that ad is shared with another load, and whether the
 * load has answered. The bridge resolves the load through onAdLoaded, onAdViewLoaded or
 * onLoadFailed. After that, show hands a full-screen ad over, and the MediationAdListener
 * callbacks forward events by the listener's type: full-screen listeners get show events, banner
 * listeners get impressions and clicks, and rewarded listeners get rewards. Clearing the listener,
 * which destroy does, also counts as finished.
 */
package com.velvovik.adapters.ironsource.core

import ads.AdError2
import android.app.Activity
import android.widget.FrameLayout
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.LogTagProvider
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.ScreenAd
import com.velvovik.sdk.AdFormat

/**
 * One load of a LevelPlay ad unit of the custom network, at the [floor] of its instance: it takes
 * this SDK's ad from the bridge and tells LevelPlay's [listener] of the load, and of the show as the
 * ad's listener.
 */
class AdTranslator(
    override val format: AdFormat,
    private val floor: Double,
    private var listener: AdapterAdListener?
) : MediationAdListener, LogTagProvider {

    /**
     * Kept until show takes it or destroy drops it; an expired ad is hidden by getLoadedAd rather
     * than cleared.
     */
    private var loadedAd: CoreAd? = null
    /**
     * When true, destroy clears the field but leaves the ad itself alone.
     */
    private var isShared = false
    /**
     * Set by every load outcome, success or failure.
     */
    private var finished = false

    /**
     * For a floor of 1.5 the tag ends in "> LevelPlay (1.5)".
     */
    override fun getLogTag(): String = "${format.label()} > LevelPlay ($floor)"

    /** Done once the load answered, the bridge dropped it or the unit destroyed it. */
    fun isFinished() = finished || listener == null

    fun floor() = floor

    fun setListener(listener: AdapterAdListener?) {
        this.listener = listener
    }

    /** Whether another load of the same unit got the same ad; such an ad is not destroyed here. */
    fun setSharedContent(shared: Boolean) {
        isShared = shared
    }

    /**
     * An expired ad reads as null here but stays in loadedAd until show or destroy clears it.
     */
    fun getLoadedAd(): CoreAd? = loadedAd?.takeUnless { it.isExpired() }

    fun onAdLoaded(ad: CoreAd) {
        finished = true
        // Only an InterstitialAdListener hears of the success; any other listener type gets no
        // call here.
        loadedAd = ad
        (listener as? InterstitialAdListener)?.onAdLoadSuccess()
    }

    fun onAdViewLoaded(ad: CoreAd, request: MediationBannerAdRequest) {
        finished = true
        loadedAd = ad
        // The view is made for the request with this translator, and the ad's listener is set next
        // so that view events reach LevelPlay's banner listener.
        val view = (ad as BannerContent).createView(request, this)
        ad.setListener(this)
        (listener as? BannerAdListener)?.onAdLoadSuccess(view, FrameLayout.LayoutParams(request.getLayoutParams()))
    }

    fun onLoadFailed(error: AdError2) {
        finished = true
        // Only the NO_FILL code maps to LevelPlay's no-fill type; every other code is reported as
        // internal, keeping its own code and message.
        val type = if (error.code == AdError2.NO_FILL.code) AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL
        else AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL
        listener?.onAdLoadFailed(type, error.code, error.message)
    }

    /** Shows the loaded full-screen ad, with [listener] as LevelPlay's listener of the show. */
    fun show(listener: InterstitialAdListener) {
        // The show listener replaces the load listener first, so the not-ready failure and every
        // later event go to it.
        this.listener = listener
        // No ad, an expired ad or one that is not a ScreenAd all fail the show with NOT_READY.
        val ad = getLoadedAd() as? ScreenAd
        if (ad == null) {
            listener.onAdShowFailed(AdError2.NOT_READY.code, AdError2.NOT_READY.message)
            return
        }
        // The ad is taken out before it shows, so a second show fails as not ready and destroy no
        // longer touches it; onAdDismissed destroys it instead.
        loadedAd = null
        ad.setListener(this)
        ad.showScreen(this)
    }

    fun destroy() {
        // A null listener makes isFinished true and silences every later callback.
        listener = null
        val ad = loadedAd
        loadedAd = null
        // A shared ad is also held by another load of the same unit, so only the field is cleared.
        if (!isShared) ad?.destroy()
    }

    override val contextService: ContextService
        get() = MediationApi.contextService

    override val placement: String?
        get() = null

    /**
     * The ad shows in the activity the context service reports as current.
     */
    override fun getActivity(ad: CoreAd): Activity? = contextService.currentActivity()

    override fun getSourceName(): String? = null

    /**
     * Opened reaches only full-screen listeners; banners hear nothing when shown.
     */
    override fun onShown(ad: CoreAd) {
        (listener as? InterstitialAdListener)?.onAdOpened()
    }

    override fun onAdImpression(ad: CoreAd) {
        // An impression means show success for full-screen listeners and opened for banner
        // listeners.
        when (val listener = listener) {
            is InterstitialAdListener -> listener.onAdShowSuccess()
            is BannerAdListener -> listener.onAdOpened()
        }
    }

    /**
     * Hiding is not reported to LevelPlay.
     */
    override fun onAdHidden(ad: CoreAd) {}

    override fun onAdDismissed(ad: CoreAd) {
        (listener as? InterstitialAdListener)?.onAdClosed()
        // The ad is destroyed here, since show already took it out of loadedAd.
        ad.destroy()
    }

    /**
     * Expiry is not reported; getLoadedAd catches it at show time.
     */
    override fun onAdExpired(ad: CoreAd) {}

    override fun onAdClicked(ad: CoreAd) {
        when (val listener = listener) {
            is InterstitialAdListener -> listener.onAdClicked()
            is BannerAdListener -> listener.onAdClicked()
        }
    }

    /**
     * Show failures reach only full-screen listeners.
     */
    override fun failAd(ad: CoreAd, error: AdError2) {
        (listener as? InterstitialAdListener)?.onAdShowFailed(error.code, error.message)
    }

    /**
     * Rewards reach only a RewardedVideoAdListener.
     */
    override fun onRewardEarned(ad: CoreAd) {
        (listener as? RewardedVideoAdListener)?.onAdRewarded()
    }
}
