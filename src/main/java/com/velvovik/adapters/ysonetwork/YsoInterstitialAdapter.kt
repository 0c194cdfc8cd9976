/*
 * Adapts YsoNetwork interstitial loads and displays to a full-screen mediation ad. onLoad reports
 * the first load result to the request and then drops it. showScreen starts display with the
 * listener's activity, and display, click and close callbacks go to the ad's listener. These
 * callbacks are final, so a subclass changes only how the ad is shown.
 */
package com.velvovik.adapters.ysonetwork

import android.view.View
import ads.AdError2 as AdError
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.FullScreenAdRequest as AdRequest
import com.velvovik.mediation.core.MediationAd as MediationAdBase
import com.velvovik.mediation.core.ScreenAd
import com.ysocorp.ysonetwork.YNManager
import com.ysocorp.ysonetwork.YsoNetwork
import com.ysocorp.ysonetwork.enums.YNEnumActionError

open class YsoInterstitialAdapter(
    request: AdRequest
) : MediationAdBase(), ScreenAd, YNManager.ActionLoad, YNManager.ActionDisplay {

    private var request: AdRequest? = request

    init {
        setSourceId(25)
        unitId = request.unitId
        costPerMille = request.costPerMille
        revenuePrecision = 1
    }

    final override fun onDisplay(view: View) {
        listener?.onShown(this)
    }

    final override fun onClose(hasSkipped: Boolean, isCustom: Boolean) {
        val listener = listener ?: return
        // With hasSkipped, a true isCustom adds onAdRewarded before onAdClosed; without it only
        // NOT_READY is reported and no close follows.
        if (hasSkipped) {
            if (isCustom) {
                listener.onAdRewarded(this)
            }
            listener.onAdClosed(this)
        } else {
            listener.onAdError(this, AdError.NOT_READY)
        }
    }

    final override fun onLoad(error: YNEnumActionError) {
        val request = request ?: return
        // Nulling the request first makes any later onLoad return early, so one load result is
        // reported.
        this.request = null
        if (error == YNEnumActionError.None) {
            request.onAdLoaded(this)
        } else {
            val casError = YsoErrors.casErrorFromYso(error)
            request.onError(casError)
        }
    }

    override fun onClick() {
        listener?.onAdClicked(this)
    }

    override fun showScreen(listener: MediationAdListener) {
        // Without an activity the show returns with no listener callback.
        val activity = listener.getActivity(this) ?: return
        YsoNetwork.interstitialShow(unitId, this, activity)
    }
}
