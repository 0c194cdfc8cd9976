/*
 * Loads and shows rewarded ads with AppLovin incentivized interstitials. Bid-token requests use
 * the inherited ad-service load. Zone requests preload an interstitial that reports through the
 * inherited adReceived and failedToReceiveAd. The full-watch flag from the playback callback
 * decides whether onAdRewarded is sent when the ad is hidden.
 */
package com.velvovik.adapters.applovin.demand

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinAdVideoPlaybackListener
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdRequest
import ads.AdError2

internal class RewardedAd : BaseDemandAd(), AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {
    private var incentivizedAd: AppLovinIncentivizedInterstitial? = null
    /**
     * Reset to false on each show and set by videoPlaybackEnded. It is read when the ad is hidden.
     */
    private var fullyWatched = false

    override fun execute(request: MediationAdRequest) {
        if (request.bidResponse != null) {
            super<BaseDemandAd>.execute(request)
            return
        }
        this.request = request
        // Stored for showScreen, which creates a new interstitial from it when none exists.
        unitId = request.unitId
        incentivizedAd = AppLovinIncentivizedInterstitial(request.unitId).also {
            it.preload(this)
        }
    }

    override fun adHidden(ad: AppLovinAd?) {
        // The reward is reported before closed, so the listener sees it first.
        if (fullyWatched) listener?.onAdRewarded(this)
        super.adHidden(ad)
    }

    override fun userRewardVerified(ad: AppLovinAd?, map: MutableMap<String, String>?) {
        // Not used
    }

    override fun userOverQuota(ad: AppLovinAd?, map: MutableMap<String, String>?) {
        // Not used
    }

    override fun userRewardRejected(ad: AppLovinAd?, map: MutableMap<String, String>?) {
        // Not used
    }

    override fun validationRequestFailed(ad: AppLovinAd?, errorCode: Int) {
        // Not used
    }

    override fun videoPlaybackBegan(ad: AppLovinAd?) {
        // Not used
    }

    override fun videoPlaybackEnded(ad: AppLovinAd?, percentViewed: Double, fullyWatched: Boolean) {
        this.fullyWatched = fullyWatched
    }

    override fun showScreen(listener: MediationAdListener) {
        val ad = appLovinAd
        if (ad == null) {
            listener.onAdError(this, AdError2.NOT_READY); return
        }
        fullyWatched = false
        // A preloaded interstitial shows its own ad, so null is passed. If none exists (the
        // bid-token path never creates one), a new interstitial for unitId is created, kept, and
        // shown with the stored ad.
        incentivizedAd?.show(null, this, this, this, this) ?: run {
            AppLovinIncentivizedInterstitial(unitId).also {
                incentivizedAd = it
                it.show(ad, this, this, this, this)
            }
        }
    }

    override fun destroy() {
        super.destroy()
        incentivizedAd = null
    }
}
