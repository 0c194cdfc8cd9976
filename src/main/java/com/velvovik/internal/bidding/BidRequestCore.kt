/*
 * Shared base for bidding ad units that keeps each bid's clearing price, rank and expiry, and
 * reads or writes the unit id, cost and markup on the wrapped AdUnitRequest. The listener is held
 * through a weak reference. presentAd, isExpired and failWithReason are built on isAvailable,
 * notifyLoss and reset, whose subclass versions decide when a bid counts as valid and what a loss
 * or reset clears.
 */
package com.velvovik.internal.bidding

import ads.AdError2
import com.velvovik.internal.WeakHolder
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.internal.mediation.AdUnit
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.AdExtras
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.CoreAd
import java.lang.ref.WeakReference
import android.util.Log

internal abstract class BidRequestCore(settings: MediationUnitSettings,
                              val request: AdUnitRequest)
    : AdUnit(settings, request), BidAd {

    /**
     * Zero means no expiry has been set.
     */
    var expiryTime = 0L
    /**
     * Clearing price from the auction; subclasses only ever raise it, and reset sets it back to 0.
     */
    var price = 0.0
    private var extras: AdExtras? = null
    /**
     * 33 is the rank used when no competitor is known; notifyLoss and failWithReason pass the same
     * value.
     */
    var rank = 33
    /**
     * Weak, so the unit does not keep its listener alive; getListener returns null after the
     * listener has been collected.
     */
    private val listenerRef = WeakHolder(null)

    abstract fun requestBid(mainRequest: AdUnitRequest, auctionId: String, costPerMille: Double)

    final override fun getUnitId(): String {
        return request.unitId
    }

    final override fun setUnitId(value: String) {
        request.unitId = value
    }

    final override fun getExtras(): AdExtras? {
        return extras
    }

    final override fun setExtras(value: AdExtras?) {
        extras = value
    }

    final override fun getListener(): MediationAdListener? {
        return listenerRef.reference?.get() as MediationAdListener?
    }

    final override fun setListener(listener: MediationAdListener?) {
        listenerRef.reference = if (listener != null) WeakReference(listener) else null
    }

    final override fun getBidResponse(): String? {
        return request.bidResponse
    }

    final override fun getSourceName(): String = sourceName

    final override fun getSourceId(): Int = sourceId

    final override fun setSourceId(sourceId: Int) {
        this.sourceId = sourceId
    }

    final override fun getCostPerMille(): Double = costPerMille

    final override fun setCostPerMille(costPerMille: Double) {
        this.costPerMille = costPerMille
    }

    /**
     * Taken from the loaded ad; null when no ad is held.
     */
    override fun getCreativeId(): String? = ad?.getCreativeId()

    override fun setCreativeId(creativeId: String) {
        ad?.setCreativeId(creativeId)
    }

    override fun isExpired(): Boolean {
        // Any subclass that overrides isAvailable changes this answer too, unless it also
        // overrides isExpired.
        return !isAvailable()
    }

    final override fun getPenaltySeconds(): Int {
        // Read from the source settings, with 0 when the key is absent.
        return settings.source.settings.getInt("bid_penalty_sec", 0)
    }

    final override fun presentAd(): CoreAd? {
        // Calls isAvailable, so a subclass's expiry handling can run here and the result is null.
        return if (isAvailable()) this else null
    }

    fun failWithReason(reason: Int) {
        // Reasons without a set message still give a message that contains their number.
        val message = when (reason) {
            3 -> "Invalid Bid response"
            7 -> "Missing ad markup"
            9 -> "Missing bid price"
            10 -> "Missing minimum data, or invalid currency"
            else -> "Invalid bid with reason $reason"
        }
        AdLog.log(this, "Failed: $message", Log.DEBUG)
        // The order matters: the state is set, then the loss is reported while the bid is still
        // held, and only then is the load reported as failed.
        state = 2
        notifyLoss(reason, 0.0, 33)
        onLoadFailed(request, AdError2(0, message))
    }

    /**
     * Drops the bid: destroys the unit's ad, if it holds one, and leaves the unit idle (state 2)
     * with no error, with no clearing price for the next auction. Subclasses clear their own bid
     * state first.
     */
    open fun reset() {
        price = 0.0
        rank = 33
        destroyAd()
    }

}
