/*
 * Coordinates one ad load that runs a bidding task and a waterfall of ad units side by side, then
 * hands out the higher-priced result. execute stores the request, raises the floor and calls
 * startRequest, which posts the bidding task and, in sequential mode, the waterfall to the main
 * thread. Those handlers report back through requestWaterfall or completeLoad. completeLoad waits
 * until both sides are done, compares the best bid with the first ready waterfall unit, notifies
 * both handlers and passes the ad to the request's callback. The shared floor only rises during a
 * load, and a positive priority is stepped down after each failed pass so that a new pass admits
 * more waterfall units.
 */
package com.velvovik.internal.mediation

import android.util.Log
import ads.AdError2 as AdError
import com.velvovik.internal.WeakHolder
import com.velvovik.internal.bidding.BiddingTask
import com.velvovik.internal.content.AdUnitRequest as AdLoader
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.LogTagProvider
import com.velvovik.mediation.api.AdRequestListener
import com.velvovik.mediation.core.MediationAdRequest as AdRequest
import com.velvovik.mediation.core.LoaderWork
import com.velvovik.mediation.isLoggable
import com.velvovik.mediation.log
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainThread

internal class LoadController(
    val format: AdFormat,
    val bidding: BiddingTask,
    val waterfall: Waterfall,
    var priority: Int,
    val sequential: Boolean
) : LogTagProvider, LoaderWork {

    /**
     * Highest cost-per-mille seen during the current load; once it is positive, the waterfall
     * stops at the first unit priced below it.
     */
    var floor = 0.0

    /**
     * Set by execute and cleared when the load succeeds or fails; while it is null, startRequest
     * does nothing and the waterfall run skips straight to notifying the controller.
     */
    var request: AdLoader? = null
        private set

    var bidOnly: Boolean = false
        private set

    val listener = WeakHolder(null)

    override fun execute(request: AdRequest) {
        // The cast assumes every request given to this work is an AdUnitRequest; any other type
        // throws ClassCastException here.
        val loader = request as AdLoader

        applyRequestFloor(loader.costPerMille)

        // Bid-only mode needs at least one bidding unit and the parameter present with any
        // non-null value; in that mode the waterfall is never posted or consulted.
        bidOnly = bidding.units.isNotEmpty()
                && request.getParameter("cas_mediation_bid_only") != null
        if (bidOnly) {
            log("Request use Bidding Only mode", Log.DEBUG)
        }
        this.request = loader

        startRequest()
    }

    fun requestWaterfall() {
        // In bid-only mode the waterfall is unused, and in sequential mode startRequest has
        // already posted it, so only the completion check runs; otherwise the waterfall starts
        // now.
        if (bidOnly || sequential) {
            completeLoad()
        } else {
            giveAdChance(waterfall)
        }
    }

    /**
     * Starts loading from the bidding and, unless bidding only, from the waterfall.
     */
    fun startRequest() {
        if (request == null) {
            return
        }
        if (priority > 0) {
            // Bid-only mode drops priority straight to zero, so decreasePriority later returns
            // false and no retry passes happen.
            if (bidOnly) {
                bidding.priority = 0
                priority = 0
            } else {
                log("Begin request with priority $priority", Log.VERBOSE)
            }
        }

        // Floors are raised from the best bidding unit and the first ready waterfall unit, so the
        // new pass skips waterfall units that could not beat them.
        bidding.findBestUnit()?.let {
            applyRequestFloor(it.loadRequest.costPerMille)
        }

        if (!bidOnly) {
            waterfall.findReadyUnit()?.let {
                applyRequestFloor(it.loadRequest.costPerMille)
            }
            if (sequential) {
                giveAdChance(waterfall)
            }
        }

        // The controller is linked before posting so the bidding task can report back; the task is
        // posted only when isFinished() is true, and isLoading is set before posting.
        bidding.controller = this
        if (bidding.isFinished()) {
            bidding.log("Begin request", Log.VERBOSE)
            bidding.isLoading = true
            MainThread.post(bidding)
        }
    }

    override fun getLogTag(): String {
        return request?.getLogTag() ?: format.name
    }

    /**
     * Selects the winner once the bidding and the waterfall are finished.
     */
    fun completeLoad() {
        // completeLoad is reached from several paths and returns early until both sides are done,
        // so the last side to finish performs the selection.
        if (!bidding.isFinished()) {
            bidding.log("Waiting for completion", Log.DEBUG)
            return
        }
        // The waterfall counts as done once unitIndex has passed the last unit, which
        // notifyController forces by setting it to units.size.
        val waterfallReady = bidOnly || waterfall.unitIndex >= waterfall.units.size
        if (!waterfallReady) {
            waterfall.log("Waiting for completion", Log.DEBUG)
            return
        }

        val listener = request
        // Without a load callback the request is dropped and notified with a null result instead
        // of choosing a winner.
        if (listener?.getLoadCallback() == null) {
            // No load callback: release the request.
            log("Ad Container is not exist", Log.DEBUG)
            request = null
            listener?.notifyLoadResult(null, null)
            return
        }

        val bestBidItem = bidding.findBestUnit()
        val bestOwnItem = if (bidOnly) null else waterfall.findReadyUnit()

        val winner: AdUnit?
        val loser: AdUnit?
        val winnerHandler: UnitHandler
        val loserHandler: UnitHandler
        // The waterfall wins when there is no bid or when its ready unit costs strictly more; ties
        // go to bidding, e.g. bid 2.5 vs own 2.5 picks the bid, bid 2.0 vs own 2.5 picks the
        // waterfall.
        if (bestBidItem == null || bestOwnItem != null
            && bestBidItem.loadRequest.costPerMille < bestOwnItem.loadRequest.costPerMille
        ) {
            winner = bestOwnItem
            loser = bestBidItem
            winnerHandler = waterfall
            loserHandler = bidding
        } else {
            winner = bestBidItem
            loser = bestOwnItem
            winnerHandler = bidding
            loserHandler = waterfall
        }
        // Reset after selection so a retry pass or the next load starts without a floor.
        floor = 0.0

        if (winner == null) {
            // All Ad Units failed. Select the error with the highest priority.
            var actualError = AdError(0)
            var i = 0
            val unitCount = bidding.units.size
            while (i < unitCount) {
                val error = bidding.units[i].error
                if (error != null && actualError.priority() < error.priority()) {
                    actualError = error
                }
                i++
            }
            i = 0
            val waterfallUnitCount = waterfall.units.size
            while (i < waterfallUnitCount) {
                val error = waterfall.units[i].error
                if (error != null && actualError.priority() < error.priority()) {
                    actualError = error
                }
                i++
            }

            // While priority is positive, a failed pass lowers it and restarts; only at zero is
            // the error delivered, and request is cleared before handleError runs.
            if (decreasePriority(false)) {
                startRequest()
            } else {
                if (isLoggable(Log.DEBUG)) {
                    log("Ads status: $actualError", Log.DEBUG)
                }

                val current = request
                if (current != null) {
                    request = null
                    current.handleError(actualError)
                }
            }
            return
        }
        log("Ads status: Loaded", Log.DEBUG)
        // A success drops priority straight to zero instead of stepping it down.
        decreasePriority(true)

        // Prepare result callbacks
        val bidAd = winner.presentAd() ?: run {
            log("Win unit return null from free ad", Log.ERROR)
            // Recall controller to check auction status and select other ad
            completeLoad()
            return
        }

        // The losing handler learns of the winner before the winning handler's onWon runs; the
        // Waterfall implements both calls as no-ops.
        if (loser != null) {
            val loserAd = loser.ad
            if (loserAd != null && loserHandler.isLoggable(Log.DEBUG)) {
                val name = loserAd.sourceName
                val cost = ServiceLocator.priceFormat.format(loser.loadRequest.costPerMille)
                loserHandler.log("$name: Loss with \$$cost", Log.DEBUG)
            }
            loserHandler.onWinnerSelected(winner)
        }
        if (winnerHandler.isLoggable(Log.DEBUG)) {
            val name = bidAd.sourceName
            val cost = ServiceLocator.priceFormat.format(bidAd.costPerMille)
            winnerHandler.log("$name: Won with \$$cost", Log.DEBUG)
        }
        winnerHandler.onWon(winner, loser)

        // Complete request.
        this.request = null
        // request is already null when the listener runs, and any exception it throws is logged
        // and not rethrown.
        try {
            listener.onAdLoaded(bidAd, winner.loadRequest)
        } catch (e: Throwable) {
           log("On Load success callback failed ${Log.getStackTraceString(e)}", Log.ERROR)
        }
    }

    /**
     * Apply floor price to current request
     */
    fun applyRequestFloor(price: Double) {
        // The floor only rises: with floor 1.5, a price of 1.2 is ignored and 2.0 raises it to
        // 2.0.
        if (floor < price) {
            floor = price

            log("Apply request floor $price", Log.VERBOSE)
        }
    }

    fun applyPenalty(source: UnitHandler, sourceId: Int, error: AdError) {
        // Every unit of the given handler whose network id equals sourceId is destroyed, marked
        // with the error and reported to the listener; units of other networks are left alone.
        val unitCount = source.getUnitCount()

        var i = 0
        while (i < unitCount) {
            val unit = source.getUnit(i)
            if (unit.settings.source.networkId == sourceId) {
                unit.destroy()
                unit.applyError(error, true)
                notifyListener(unit, source)
                unit.log("Ad Unit get penalty with error: $error", Log.WARN)
            }
            i++
        }
    }

    /**
     * Informs the attached listener about an event of the unit.
     */
    fun notifyListener(unit: AdUnit, handler: UnitHandler) {
        // The listener is held weakly; when it is absent or collected the event is dropped.
        // Waterfall events pass 2 and events from other handlers pass 1.
        val listener = listener.reference?.get() as AdRequestListener? ?: return
        listener.onUnitEvent(unit, if (handler is Waterfall) 2
        else 1)
    }

    private fun giveAdChance(unitHandler: Waterfall) {
        unitHandler.controller = this
        // A finished waterfall restarts at firstLoadIndex / 2 with integer division:
        // firstLoadIndex 5 restarts at 2, and -1 (non-sequential) restarts at 0 because -1 / 2 is
        // 0 in Kotlin.
        if (unitHandler.unitIndex >= unitHandler.units.size) {
            unitHandler.unitIndex = unitHandler.firstLoadIndex / 2
            unitHandler.log("Begin request from place ${unitHandler.unitIndex}", Log.VERBOSE)
        }
        MainThread.post(unitHandler)
    }

    /**
     * Returns true whenever priority was positive, signalling that another pass should run:
     * priority 3 becomes 2 and returns true, while priority 0 returns false; toDefault drops any
     * positive priority straight to 0.
     */
    fun decreasePriority(toDefault: Boolean): Boolean {
        if (priority > 0) {
            // A priority of 100 is reset at once.
            if (toDefault || priority == 100) priority = 0
            else priority--

            if (priority == 0) {
                // On reaching zero, a sequential waterfall resumes from its first unit and the
                // bidding priority is cleared; a negative firstLoadIndex is left as it is.
                if (waterfall.firstLoadIndex >= 0) waterfall.firstLoadIndex = 0
                bidding.priority = 0
            }
            return true
        }
        return false
    }
}
