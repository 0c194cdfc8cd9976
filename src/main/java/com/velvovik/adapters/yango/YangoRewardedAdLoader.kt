/*
 * Loads rewarded ads through one lazily created SDK loader. The current request's load listener is
 * kept until the SDK reports failure or success, and a loaded ad is then wrapped in a
 * YangoRewardedAd.
 */
package com.velvovik.adapters.yango

import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.MediationAdLoader
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoader

class YangoRewardedAdLoader : MediationAdLoader, RewardedAdLoadListener {

    private var callback: FullScreenAdRequest? = null

    private var loader: RewardedAdLoader? = null

    val hasPendingRequest get() = callback != null

    override fun load(request: MediationAdRequest) {
        callback = request.loadListener
        // The loader is built with the first request's context and reused for later requests.
        val currentLoader = loader ?: RewardedAdLoader(request.context).also {
            loader = it
        }
        currentLoader.loadAd(request.toAdRequest(), this)
    }

    override fun onAdFailedToLoad(error: AdRequestError) {
        callback?.notifyLoadError(error)
        callback = null
    }

    override fun onAdLoaded(rewarded: RewardedAd) {
        // A result with no pending listener is ignored. Clearing the field before delivery means
        // each listener is notified at most once.
        val callback = callback ?: return
        this.callback = null
        callback.onAdLoaded(YangoRewardedAd(rewarded))
    }
}
