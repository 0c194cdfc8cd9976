/*
 * Loads a Vungle banner for a mediation banner request and passes Vungle's banner callbacks on to
 * the mediation layer. load picks a Vungle size and layout params from the request, creates the
 * banner view with this adapter as its listener, and starts loading. The request waits in
 * pendingRequest until onAdLoaded or onAdFailedToLoad answers it once and clears it. createView
 * returns that same view, so it only works after load, and destroy detaches the listener before
 * finishing the ad on the main thread.
 */
package com.velvovik.adapters.vungle

import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.sdk.base.MainThread
import com.vungle.ads.BannerAdListener
import com.vungle.ads.BaseAd
import com.vungle.ads.VungleAdSize
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleBannerView
import com.vungle.ads.VungleError

internal class VungleBannerAdapter : MediationAd(), BannerAdListener, BannerContent, MediationAdLoader {

    private var bannerView: VungleBannerView? = null
    private var pendingRequest: MediationBannerAdRequest? = null

    private fun finishAd(ad: VungleBannerView) {
        ad.finishAd()
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // The `!!` throws if load has not created the view yet, or if destroy has already cleared
        // it.
        return bannerView!!
    }

    override fun destroy() {
        super.destroy()
        val banner = bannerView
        if (banner != null) {
            // The field is cleared and the listener detached before the finish is posted, so this
            // adapter no longer holds or listens to the view.
            bannerView = null
            banner.adListener = null
            MainThread.post { finishAd(banner) }
        }
    }

    override fun onAdClicked(baseAd: BaseAd) {
        listener?.onAdClicked(this)
    }

    override fun onAdEnd(baseAd: BaseAd) {
    }

    override fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError) {
        // Each load result is answered once: the request is cleared right after, so a repeated
        // load callback finds null and does nothing.
        pendingRequest?.onError(adError.toAdError())
        pendingRequest = null
    }

    override fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError) {
        // Playback errors go to the ad's listener, not to the load request, which has already been
        // answered by then.
        listener?.onAdError(this, adError.toAdError())
    }

    override fun onAdImpression(baseAd: BaseAd) {
        listener?.onAdImpression(this)
    }

    override fun onAdLeftApplication(baseAd: BaseAd) {
    }

    override fun onAdLoaded(baseAd: BaseAd) {
        creativeId = baseAd.creativeId
        pendingRequest?.onAdLoaded(this)
        pendingRequest = null
    }

    override fun onAdStart(baseAd: BaseAd) {
    }

    override fun load(request: MediationAdRequest) {
        val bannerRequest = request.asBannerRequest()
        pendingRequest = bannerRequest

        val layoutParams: ViewGroup.LayoutParams
        val bannerAdSize: VungleAdSize

        val bannerSize = bannerRequest.getAdSize()
        // Free sizing needs both an adaptive or inline request and a placement that Vungle reports
        // as inline. For example, an adaptive 360x50 request on an inline placement gets a 360x50
        // Vungle size and the request's own layout params.
        if ((bannerSize.isAdaptive || bannerSize.isInline) && VungleAds.isInline(request.unitId)) {
            layoutParams = bannerRequest.getLayoutParams()
            bannerAdSize = VungleAdSize.getAdSizeWithWidthAndHeight(
                bannerSize.width, bannerSize.height
            )
        } else {
            // Fixed sizes wrap their content, and any size type other than 1 or 2 falls back to
            // the standard banner.
            layoutParams = bannerRequest.getWrapLayoutParams()
            // Size type 1 is a leaderboard, 2 a medium rectangle
            bannerAdSize = when (bannerRequest.getSizeType()) {
                1 -> VungleAdSize.BANNER_LEADERBOARD
                2 -> VungleAdSize.MREC
                else -> VungleAdSize.BANNER
            }
        }

        val ad = VungleBannerView(request.context, request.unitId, bannerAdSize)
        ad.adListener = this
        ad.layoutParams = layoutParams
        // The bid response is handed to Vungle's load as it stands.
        ad.load(request.bidResponse)
        bannerView = ad
    }
}
