/*
 * Wraps one Mintegral bid as a mediation bid. Construction starts the bid, and the SDK's success
 * or failure callback is passed once to the waiting request. The stored response then supplies the
 * bid token. loadContent sends the win notice from that response and notifyLoss sends the loss
 * notice. Because the request is dropped after its first answer, any later SDK callback is
 * ignored.
 */
package com.velvovik.adapters.mintegral

import ads.AdError2 as AdError
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.BidLoadListener as BidRequest
import com.velvovik.mediation.core.BidSelection
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.AdLoadResult as MediationAdUnit
import com.mbridge.msdk.mbbid.common.BidResponsedEx
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams

class MintegralBidder(
    request: BidRequest,
    bidParams: CommonBidRequestParams,
    private val placementId: String?
) : MediationAd(), BidAd, MediationAdUnit, BidListennning {

    private val adFormat = request.format
    private val app = request.context
    private var bidResponse: BidResponsed? = null
    /**
     * These fields are declared before the init block, so they are already set when bid() runs,
     * even if the SDK answers at once.
     */
    private var request: BidRequest? = request

    init {
        // The listener is attached before bid() is called, so a result from the SDK cannot arrive
        // with no listener set.
        BidManager(bidParams).apply {
            setBidListener(this@MintegralBidder)
        }.bid()
    }

    override fun getBidResponse(): String? = bidResponse?.bidToken

    override fun onSuccessed(response: BidResponsed?) {
        // Taking and clearing the request first means only the first success or failure reaches
        // it; repeats return here.
        val request = this.request ?: return
        this.request = null

        if (response == null) {
            request.onError(AdError(0, "Loaded null bid response"))
        } else {
            bidResponse = response
            // A price that does not parse as a number, such as "abc", gives a cost of 0.0 and the
            // bid is still reported as ready.
            costPerMille = try {
                response.price.toDouble()
            } catch (e: Throwable) {
                0.0
            }
            if (response is BidResponsedEx) {
                creativeId = response.cid
            }
            revenuePrecision = 1
            request.onBidReady(this)
        }
    }

    override fun onFailed(msg: String?) {
        request?.onError(msg.toAdError())
        request = null
    }

    override fun loadContent(reportListener: BidSelection, price: Double, network: Int) {
        bidResponse?.sendWinNotice(app)
        // With a format key of, for example, "banner", the placement is recorded under
        // "banner_placement" before the report is committed.
        reportListener.setParameter(adFormat.key + "_placement", placementId)
        reportListener.commit()
    }

    override fun notifyLoss(reason: Int, price: Double, network: Int) {
        // Reason 2 is reported as won but not shown; any other reason is reported as not the
        // highest price.
        val code = if (reason == 2) {
            BidLossCode.bidWinButNotShow()
        } else {
            BidLossCode.bidPriceNotHighest()
        }
        bidResponse?.sendLossNotice(app, code)
        // Clearing the response after the loss notice makes getBidResponse return null from then
        // on.
        bidResponse = null
    }

    override fun destroy() {
        super.destroy()
        bidResponse = null
        request = null
    }
}
