/*
 * Loads one demand-only banner into an ISDemandOnlyBannerLayout created at construction, and
 * returns that layout as the banner view. The object is its own banner listener. Callbacks carry
 * only an instance id, so each handler acts only when that id equals this ad's unitId. Load
 * results go to the request at most once; clicks and shows go to the inherited listener. destroy
 * releases the SDK banner for unitId.
 */
package com.velvovik.adapters.ironsource.demand

import android.app.Activity
import android.view.View
import com.velvovik.adapters.ironsource.mapIronSourceError
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationAd
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener
import com.ironsource.mediationsdk.logger.IronSourceError
import ads.AdError2

class DemandOnlyBannerAd(request: MediationBannerAdRequest, activity: Activity) :
    MediationAd(), BannerContent, ISDemandOnlyBannerListener {

    /**
     * Cleared after the first matching load callback, so later load events for this id are
     * ignored.
     */
    private var request: MediationBannerAdRequest? = request
    /**
     * Created in init, so createView can return the same layout even before the load completes.
     */
    private val layout: ISDemandOnlyBannerLayout

    init {
        // 1 and 2 select the large and rectangle sizes, anything else is a standard banner
        val bannerSize = when (request.getSizeType()) {
            1 -> ISBannerSize.LARGE
            2 -> ISBannerSize.RECTANGLE
            else -> ISBannerSize.BANNER
        }
        layout = IronSource.createBannerForDemandOnly(activity, bannerSize)
        // The layout takes its layout params from the request.
        layout.setLayoutParams(request.getLayoutParams())
        layout.setBannerDemandOnlyListener(this)
        // unitId is set before the load starts, so every callback compares against this ad's id.
        unitId = request.unitId
        IronSource.loadISDemandOnlyBanner(activity, layout, request.unitId)
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View = layout

    override fun destroy() {
        super.destroy()
        // The SDK banner is destroyed only when the layout is not already destroyed and holds a
        // banner view; otherwise nothing is released.
        if (!layout.isDestroyed && layout.bannerView != null) {
            IronSource.destroyISDemandOnlyBanner(unitId)
        }
    }

    override fun onBannerAdClicked(instanceId: String?) {
        // Events for other instance ids are ignored, because other banners report through the same
        // callback methods.
        if (instanceId == unitId) {
            listener?.onAdClicked(this)
        }
    }

    /**
     * Leaving the application is not forwarded to any listener.
     */
    override fun onBannerAdLeftApplication(instanceId: String?) {}

    override fun onBannerAdLoaded(instanceId: String?) {
        if (instanceId == unitId) {
            request?.onAdLoaded(this)
            request = null
        }
    }

    override fun onBannerAdLoadFailed(instanceId: String?, error: IronSourceError?) {
        if (instanceId == unitId) {
            // A missing error object is reported as UNKNOWN.
            request?.onError(error?.mapIronSourceError() ?: AdError2.UNKNOWN)
            request = null
        }
    }

    override fun onBannerAdShown(instanceId: String?) {
        if (instanceId == unitId) {
            listener?.onAdImpression(this)
        }
    }

}
