/*
 * Adapts a Bigo ad load to the mediation core for both plain and bidding requests. The first of
 * onAdLoaded or onError clears the stored request, so later callbacks reach no one. For a bidding
 * request, onAdLoaded keeps the SDK bid and the created ad and calls onBidReady. The auction then
 * calls loadContent to report the win and deliver the ad, or notifyLoss to report the loss.
 * Subclasses wrap the SDK ad in createAd and pass it to the request in deliverAd.
 */
package com.velvovik.adapters.bigo

import ads.AdError2
import ads.AdNetworks
import android.util.Log
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.BidLoadListener
import com.velvovik.mediation.core.BidSelection
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.MediationAd
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.AdBid
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdLoadListener

abstract class BigoAdLoaderBase(request: MediationAdRequest)
    : MediationAd(), AdLoadListener, BidAd, AdLoadResult {

    private var request: MediationAdRequest? = request
    private var loadedAd: CoreAd? = null
    private var bid: AdBid? = null
    private var bidResponse: String? = null

    abstract fun createAd(ad: Ad): CoreAd

    abstract fun deliverAd(request: MediationAdRequest, ad: CoreAd)

    // Network names reported to Bigo for the competing winner
    private fun mapNetworkName(network: Int): String? {
        // Ids 14, 1 and 5 get fixed names, 32 sends no name at all, and any other id is looked up
        // through AdNetworks.getName.
        return when (network) {
            14 -> "ironSource"
            1 -> "Liftoff"
            5 -> "Applovin"
            32 -> null
            else -> AdNetworks.getName(network)
        }
    }

    /**
     * The win is reported to Bigo before the ad is delivered; with no bid or no kept ad, the
     * selection gets an error instead and nothing is delivered.
     */
    final override fun loadContent(request: BidSelection, price: Double, network: Int) {
        bid?.let {
            val ad = loadedAd
            if (ad != null) {
                it.notifyWin(price, mapNetworkName(network))
                deliverAd(request, ad)
            } else {
                request.onError(AdError2(0, "Bid Ad is null"))
            }
        } ?: request.onError(AdError2(0, "Bid client is null"))
    }

    final override fun notifyLoss(reason: Int, price: Double, network: Int) {
        bid?.let {
            // Converts the mediation loss reason to Bigo's loss reason code
            val bigoReason = when (reason) {
                // Example: reason 102 is sent as 101, and an unlisted reason such as 7 is sent as
                // 1.
                100 -> 100
                101,
                102,
                103 -> 101
                else -> 1
            }
            it.notifyLoss(price, mapNetworkName(network), bigoReason)
        } ?: Log.e(TAG, "Bigo Bid client is null")
    }

    override fun destroy() {
        super.destroy()
        bid = null
        loadedAd = null
    }

    final override fun getBidResponse(): String? {
        return bidResponse
    }

    final override fun isExpired(): Boolean {
        // With no kept ad, loadedAd?.isExpired() is null, which is not false, so the ad counts as
        // expired.
        return super.isExpired() || loadedAd?.isExpired() != false
    }

    final override fun onAdLoaded(ad: Ad) {
        val request = request
        this.request = null
        // A load callback that finds no request left only destroys the SDK ad and returns.
        if (request == null) {
            kotlin.runCatching { ad.destroy() }
            return
        }

        if (request is BidLoadListener) {
            val bidPrice = ad.bid?.price
            // A bidding request needs a price on the ad; without one the SDK ad is destroyed and
            // the request fails with code 10.
            if (bidPrice == null) {
                try {
                    ad.destroy()
                } catch (e: Throwable) {
                    AdLog.log(request, "Destroy ad failed " + Log.getStackTraceString(e), Log.WARN)
                }
                request.onError(AdError2(10, "Not bidding placement"))
                return
            }

            bidResponse = "Not used"
            bid = ad.bid
            revenuePrecision = 1
            costPerMille = bidPrice
        }

        val loadedAd = createAd(ad)
        creativeId = ad.creativeId
        loadedAd.creativeId = creativeId

        if (request is BidLoadListener) {
            this.loadedAd = loadedAd
            loadedAd.revenuePrecision = revenuePrecision
            loadedAd.costPerMille = costPerMille
            request.onBidReady(this)
        } else {
            deliverAd(request, loadedAd)
        }
    }

    final override fun onError(error: AdError) {
        request?.onError(error.toCASError())
        request = null
    }

    companion object {
        private const val TAG = "CAS.AI"
    }
}
