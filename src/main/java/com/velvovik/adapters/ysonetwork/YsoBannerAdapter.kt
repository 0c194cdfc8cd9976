/*
 * Bridges a YsoNetwork banner load to a mediation banner request. onLoad gets the load result and,
 * on success, shows the banner with this object as display listener. onDisplay then hands back the
 * view, clears the request and reports the load. A non-null request marks a load still pending and
 * guards the callbacks against reporting twice. createView later attaches the stored view, and
 * clicks and closes go to the mediation listener.
 */
package com.velvovik.adapters.ysonetwork

import android.view.View
import ads.AdError2 as AdError
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.AdLoadResult as AdListener
import com.velvovik.mediation.core.BannerContent as BannerAd
import com.velvovik.mediation.core.MediationAd as MediationAdContent
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.ysocorp.ysonetwork.YNManager
import com.ysocorp.ysonetwork.YsoNetwork
import com.ysocorp.ysonetwork.enums.YNEnumActionError

class YsoBannerAdapter(
    request: MediationBannerAdRequest
) : MediationAdContent(), BannerAd, AdListener, YNManager.ActionLoad, YNManager.ActionDisplay {

    private var request: MediationBannerAdRequest? = request
    private var bannerView: View? = null

    init {
        setSourceId(25)
        unitId = request.unitId
        costPerMille = request.costPerMille
        revenuePrecision = 1
    }

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        // bannerView is set only in onDisplay, so calling this before a successful display throws.
        val view = bannerView!!
        view.layoutParams = request.getLayoutParams()
        listener.onShown(this)
        return view
    }

    override fun onDisplay(view: View) {
        val request = request ?: return
        // Clearing before reporting means a repeated onDisplay or a later onClose no longer treats
        // the load as pending.
        this.request = null

        bannerView = view
        request.onAdLoaded(this)
    }

    override fun onLoad(error: YNEnumActionError) {
        val request = request ?: return

        if (error != YNEnumActionError.None) {
            this.request = null
            val casError = YsoErrors.casErrorFromYso(error)
            request.onError(casError)
            return
        }

        // The request is kept until the banner view is displayed; with no activity the load fails
        // with error 13
        val activity = request.requireActivity() ?: return
        YsoNetwork.bannerShow(unitId, this, activity)
    }

    override fun onClick() {
        listener?.onAdClicked(this)
    }

    override fun onClose(hasSkipped: Boolean, isCustom: Boolean) {
        // A close without skip fails the load if it is still pending, otherwise it is reported as
        // an error on the shown ad.
        if (!hasSkipped) {
            if (request != null) {
                request?.onError(AdError.NOT_READY)
                request = null
            } else {
                listener?.onAdError(this, AdError.NOT_READY)
            }
        }
    }
}
