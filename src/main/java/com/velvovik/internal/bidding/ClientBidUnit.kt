/*
 * Wraps one client-side bid as a bid unit that fetches a bid through a BidRequestBuilder copied
 * from the main request. requestBid starts a fetch unless the unit is already in state 10.
 * onAdLoaded fills in a missing price, stores the bid response and sets an expiry. loadContent and
 * notifyLoss pass the clearing price and rank to the ad. isAvailable drops expired bids. reset
 * clears the stored response, price and expiry before the base reset.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.content.AdUnitRequest as AdLoader
import com.velvovik.internal.content.LoadException
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.core.BidSelection as AdContentRequest
import com.velvovik.mediation.core.AdLoadResult as AdListener
import com.velvovik.mediation.core.MediationAdRequest as AdRequest
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.SingleAd as PreparedAd
import com.velvovik.sdk.base.MainThread
import ads.AdError2 as AdError

internal open class ClientBidUnit private constructor(
    data: MediationUnitSettings,
    request: AdLoader,
    builder: BidRequestBuilder
) : BidRequestCore(data, builder) {

    constructor(data: MediationUnitSettings, request: AdLoader)
            : this(data, request, BidRequestBuilder(request.format, request.casId))

    /**
     * The builder copies unit id, loader info and adapter from the main request and is prepared
     * with it once at construction.
     */
    init {
        builder.unitId = request.unitId
        builder.loaderInfo = request.loaderInfo
        builder.adapter = request.adapter
        builder.prepareRequest(request)
    }

    override fun requestBid(mainRequest: AdLoader, auctionId: String, costPerMille: Double) {
        val request = loadRequest as BidRequestBuilder
        // Auction id, floor and a cleared bid response are set on every call, even while a fetch
        // in state 10 is running. Only otherwise is the previous ad dropped and a new load started
        // through initAdapter.
        request.auctionId = auctionId
        request.costPerMille = costPerMille
        request.bidResponse = null
        if (state != 10) {
            adResult = null
            ad = null
            state = 10
            loadRequest.prepareRequest(mainRequest)
            loadRequest.also {
                it.setLoadCallback(this)
                it.initAdapter()
            }
        }
    }

    override fun onAdLoaded(request: AdRequest, ad: CoreAd) {
        val costPerMille = ad.costPerMille
        loadRequest.costPerMille = costPerMille
        // A zero or negative price is replaced by the configured floor for the ad's format. The
        // index is that of the first config unit from the same source whose label contains "Bid".
        // Example: if that unit is third, the price is floorsByFormat at the format index, item 2.
        // Without such a floor the load fails with reason 9.
        if (costPerMille <= 0.0) {
            val adapter = MainAdSettings.findAdapter(request.getCasId())
            val config = adapter?.remoteConfig
            if (config != null) {
                val source = ad.sourceId
                val format = request.format
                // Predefined price of the first bidding unit of the same source
                val price = config.units.withIndex().firstNotNullOfOrNull { (index, unit) ->
                    if (unit.source.id != source || !unit.label.contains("Bid")) return@firstNotNullOfOrNull null
                    config.floorsByFormat[format.index()]?.getOrNull(index)
                }?.toFloat()
                if (price != null) {
                    val message = "Loaded encrypted price so used predefined value $price"
                    if (AdLog.isLoggable(this, Log.WARN)) {
                        AdLog.log(this, ad.sourceName + ": " + message, Log.WARN)
                    }
                    ad.costPerMille = price.toDouble()
                    ad.revenuePrecision = 3
                    loadRequest.costPerMille = ad.costPerMille
                    ad.extras?.setParameter("cas_bid_unknown", 1)
                }
            }
            if (loadRequest.costPerMille <= 0.0) {
                failWithReason(9)
                return
            }
        }
        // An ad that is not a BidAd stores "Not Used". That still counts as a stored bid response
        // for BidRequestBuilder.loadWithAdapter.
        loadRequest.bidResponse = (ad as? BidAd)?.bidResponse ?: "Not Used"
        // Bid expires in 5 minutes
        expiryTime = System.currentTimeMillis() + 300_000L
        super.onAdLoaded(request, ad)
    }

    final override fun loadContent(request: AdContentRequest, price: Double, rank: Int) {
        val ad = ad
        // The request fails when the retry limit is reached or when no bid is held.
        if (isRetryLimitReached || ad == null) {
            request.handleError(AdError(0, "Operation Load ad Content not applied"))
            return
        }
        state = 10
        // The clearing price only rises here. If it stays below 0.0001, it falls back to 80
        // percent of the bid. Example: a 2.50 bid with no higher price clears at 2.00.
        if (this.price < price) {
            this.price = price
            this.rank = rank
        }
        if (this.price < 0.0001) {
            this.price = loadRequest.costPerMille * 0.8
        }
        if (AdLog.isLoggable(this, Log.DEBUG)) {
            val bidPrice = "$" + ServiceLocator.priceFormat.format(loadRequest.costPerMille)
            val winPrice = "$" + ServiceLocator.priceFormat.format(this.price)
            val winSource = AdSourceRegistry.getAdapterById(this.rank).name
            val message = "Won notice $bidPrice, clearing price $winPrice from $winSource"
            AdLog.log(this, "${ad.sourceName}: $message", Log.DEBUG)
        }
        // Expiry is cleared and the unit gives up the ad. A SingleAd is the exception: it stays
        // held in state 11 and is not reset at the end.
        expiryTime = 0L
        this.ad = null
        var userDestroyed = true
        if (ad is PreparedAd) {
            state = 11
            userDestroyed = false
            this.ad = ad
        }
        val loader = request as AdLoader
        loader.loaderInfo = settings
        if (ad is BidAd) {
            // Timeout for loading the content of the won bid
            val timeout = settings.source.settings.getInt("load_timeout", 50) * 1000
            // Any earlier timeout is cancelled, and the loader itself is posted as the delayed
            // runnable. The setting is read in seconds, so the default is 50,000 ms.
            loader.cancelTimeout()
            MainThread.postDelayed(timeout, loader)
            try {
                (ad as? AdListener)?.let {
                    loader.getLoadCallback()?.setLoadedAd(request, it)
                }
                ad.loadContent(request, this.price, this.rank)
            } catch (e: Throwable) {
                // If the ad throws, the unit is reset, the error is recorded and the request
                // fails. The return skips the final reset check.
                reset()
                val error = LoadException("Load ad content exception", e)
                applyError(error, false)
                request.handleError(error)
                return
            }
        } else {
            // An ad that is not a BidAd is handed straight to the loader as loaded.
            loader.onAdLoaded(ad, null)
        }
        if (userDestroyed) {
            reset()
        }
    }

    final override fun notifyLoss(reason: Int, price: Double, rank: Int) {
        val ad = ad as? BidAd ?: return
        if (isRetryLimitReached) {
            AdLog.log(this, "Operation Notice Loss not applied", Log.DEBUG)
            return
        }
        // Reasons of 100 or more are ignored while an unexpired bid is held. This keeps
        // BiddingTask's 102 and 103 notices from dropping a still-valid cached bid. Lower reasons,
        // and a held bid with expiry 0 or past, pass through.
        if (reason >= 100
            && expiryTime != 0L && expiryTime >= System.currentTimeMillis()
        ) return
        var price = price
        var rank = rank
        // The higher of the stored and reported prices is kept. The stored price and rank are what
        // the ad receives, not the arguments. A throw is logged, and the unit is reset either way.
        if (this.price < price) {
            this.price = price
            this.rank = rank
        }
        if (AdLog.isLoggable(this, Log.DEBUG)) {
            price = this.price
            rank = this.rank
            val winPrice = "$" + ServiceLocator.priceFormat.format(price)
            val winSource = AdSourceRegistry.getAdapterById(rank).name
            AdLog.log(this, "${ad.sourceName}: Loss notice reason $reason, won $winSource:$winPrice", Log.DEBUG)
        }
        try {
            ad.notifyLoss(reason, this.price, this.rank)
        } catch (e: Throwable) {
            AdLog.log(this, "Loss notice " + Log.getStackTraceString(e), Log.ERROR)
        }
        reset()
    }

    final override fun getRevenuePrecision(): Int = ad?.revenuePrecision ?: 0

    final override fun setRevenuePrecision(value: Int) {
        ad?.revenuePrecision = value
    }

    final override fun isAvailable(): Boolean {
        if (!super.isAvailable()) return false
        // An expired bid tells the ad's listener, then a BidAd gets reason 102 with price 0.0 and
        // rank 33, and the unit resets. The call returns false even when no ad is held.
        if (expiryTime != 0L && expiryTime <= System.currentTimeMillis()) {
            ad?.let {
                it.listener?.onAdExpired(it)
                if (it is BidAd) {
                    try {
                        it.notifyLoss(102, 0.0, 33)
                    } catch (e: Throwable) {
                        AdLog.log(this, "Notice loss on expire " + Log.getStackTraceString(e), Log.ERROR)
                    }
                }
                reset()
            }
            return false
        }
        return true
    }

    final override fun reset() {
        loadRequest.apply {
            // With the bid response cleared, a later BidRequestBuilder.loadWithAdapter fetches a
            // new bid instead of loading content.
            bidResponse = null
            costPerMille = 0.0
        }
        expiryTime = 0
        super.reset()
    }
}
