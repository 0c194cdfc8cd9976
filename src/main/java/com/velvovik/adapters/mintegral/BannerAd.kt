/*
 * Wraps an MBBannerView as a mediation banner. The constructor builds, configures and starts
 * loading the view at once, and the SDK's BannerAdListener callbacks report the load outcome to
 * the request a single time. Later impression, click, open and dismiss events go to the ad's
 * listener. The view stays hidden until createView hands it out, and destroy detaches it and
 * releases it on the UI thread.
 */
package com.velvovik.adapters.mintegral

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.base.MainThread
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

internal class BannerAd(request: MediationBannerAdRequest)
    : MediationAd(), BannerContent, AdLoadResult, BannerAdListener {

    /**
     * Nullable so the load outcome is reported only once; both load callbacks clear it after
     * calling it.
     */
    private var request: MediationBannerAdRequest? = request

    private var bannerView: MBBannerView? = null

    init {
        val size = BannerSize(
                5,
                request.getAdSize().getWidth(),
                request.getAdSize().getHeight()
        )
        val view = MBBannerView(request.context)
        // Kept hidden while loading; createView makes it visible when the ad is placed.
        view.visibility = View.GONE
        view.init(size, request.getPlacementId(), request.unitId)
        view.setRefreshTime(0)
        view.setAllowShowCloseBtn(false)
        view.setBannerAdListener(this)
        view.layoutParams = request.getLayoutParams()

        request.applyWatermark(view)
        bannerView = view

        // A bid response switches the view to bid loading; otherwise a plain load is made.
        if (request.bidResponse != null) {
            view.loadFromBid(request.bidResponse)
        } else {
            view.load()
        }
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // Throws if called after destroy, because destroy clears the view.
        return bannerView!!.also { view ->
            if (view.visibility != View.VISIBLE) view.visibility = View.VISIBLE
        }
    }

    private fun releaseBanner(ad: MBBannerView) {
        ad.release()
    }

    override fun destroy() {
        super.destroy()
        bannerView?.let {
            // Cleared before the release is posted, so a second destroy finds nothing and does not
            // release the view twice.
            bannerView = null
            MainThread.runOnUi { releaseBanner(it) }
        }
    }

    override fun onLoadSuccessed(units: MBridgeIds?) {
        setCreativeId(bannerView?.creativeIdWithUnitId)
        request?.onAdLoaded(this)
        request = null
    }

    override fun onLoadFailed(units: MBridgeIds?, message: String?) {
        request?.onError(message.toAdError())
        request = null
    }

    override fun onLogImpression(units: MBridgeIds?) {
        listener?.onAdImpression(this)
    }

    override fun onClick(units: MBridgeIds?) {
        listener?.onAdClicked(this)
    }

    override fun onLeaveApp(units: MBridgeIds?) {}

    override fun showFullScreen(units: MBridgeIds?) {
        listener?.onAdOpened(this)
    }

    override fun closeFullScreen(units: MBridgeIds?) {
        listener?.onAdDismissed(this)
    }

    override fun onCloseBanner(units: MBridgeIds?) {}

}
