/*
 * Bridges one MAX ad unit to the core mediation SDK. It creates one core load request, receives
 * results through the LoadCallback methods and hands each ad to whichever translator is attached
 * at the time. attachTranslator starts loading. onAdLoaded and onLoadFailed deliver results to the
 * attached translator. notifyWinner closes the round when MAX picks a winner: it either returns
 * the loaded core ad or reports the loss, then keeps or destroys the pending ad. One lock guards
 * the shared state, and each path releases it before calling a translator or a core ad.
 */
package com.velvovik.adapters.applovin.core

import android.content.Context
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters
import com.velvovik.adapters.applovin.getNetworkId
import com.velvovik.adapters.applovin.toMaxAdapterError
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.api.LoadCallback
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat
import ads.AdError2
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max

internal class CoreAdapterBridge : LoadCallback {

    /**
     * Holds the core request for the current round. notifyWinner leaves it set so that a later
     * attachTranslator reuses it; it is cleared on load failure.
     */
    @Volatile private var request: MediationAdRequest? = null
    @Volatile private var loadError: MaxAdapterError? = null
    /**
     * Holds an ad from the core SDK that no translator has taken yet. It is set on every
     * onAdLoaded and cleared once it is given to a translator, turned into a bid load, reported as
     * lost or destroyed.
     */
    @Volatile private var pendingAd: CoreAd? = null

    @Volatile
    private var translator: BaseAdapter? = null

    private var listener: AdLoadResult? = null
    /**
     * Marks that the pending non-bid ad was already carried into one following request, so the
     * next loss destroys it instead of keeping it again.
     */
    private var adKeptForReuse = false
    private val lock = ReentrantLock()

    fun getLoadError(): MaxAdapterError? {
        return lock.withLock {
            this.loadError
        }
    }

    fun attachTranslator(
        context: Context,
        translator: BaseAdapter,
        params: MaxAdapterResponseParameters
    ) {
        // The lock is taken by hand because each branch below must release it before calling out
        // to a translator or the core SDK.
        lock.lock()
        val prevTranslator = this.translator
        this.translator = translator
        val localAdRequest = this.request

        if (localAdRequest != null) {
            // Load request already created: hand the loaded ad over to the new translator.
            if (prevTranslator != null) {
                // An ad already held by the previous translator is moved to the new one, not
                // shared.
                val loadedAd = prevTranslator.getAd()
                if (loadedAd != null) {
                    prevTranslator.setAd(null)
                    lock.unlock()
                    translator.onAdLoaded(localAdRequest, loadedAd)
                    return
                }
            }
            // Otherwise an ad kept from an earlier round is replayed through onAdLoaded, which
            // runs the floor check again against the new translator's price.
            val localPendingAd = pendingAd
            lock.unlock()
            if (localPendingAd != null) {
                onAdLoaded(localAdRequest, localPendingAd)
            }
            return
        }

        // On the first attach the request is stored before unlocking, so a concurrent attach takes
        // the reuse branch and does not create a second request.
        val request = MediationApi.createRequest(translator.format)
        this.request = request
        lock.unlock()

        request.setSourceId(33)
        // A missing key counts as 1, so the waterfall stays on unless the server sends some other
        // value.
        val withWaterfall = params.getCustomParameters().getInt("with_waterfall", 1) == 1
        if (!withWaterfall) {
            // Bidding only when the waterfall is disabled
            request.setParameter("cas_mediation_bid_only", true)
        }
        if (translator.format.isBanner()) {
            CoreAdapterRegistry.applyBannerSize(request, params, context)
        } else if (translator.format == AdFormat.NATIVE) {
            CoreAdapterRegistry.applyMediaParameters(request, params)
        }
        // Passing this bridge as the LoadCallback routes the results back into onAdLoaded and
        // onLoadFailed.
        request.startInit(this)
    }

    override fun getLogTag(): String {
        return translator?.getLogTag() ?: "Bridge"
    }

    override fun setLoadedAd(request: MediationAdRequest, listener: AdLoadResult?) {
        this.listener = listener
    }

    override fun onAdLoaded(request: MediationAdRequest, ad: CoreAd) {
        val currentTranslator: BaseAdapter
        lock.lock()
        listener = null
        // The ad is recorded as pending first, so if no translator is attached it survives for a
        // later attachTranslator or notifyWinner.
        pendingAd = ad

        // Drop ads below the MAX waterfall floor so they are not attached to MAX mediation.
        currentTranslator = translator ?: run {
            lock.unlock()
            if (MediationApi.isDebugMode()) {
                AdLog.log(this, "(D) Ad loaded but translator is null", Log.WARN)
            }
            return
        }
        // The floor applies only to prices above 0.011 and allows 0.005 of slack. With a price of
        // 1.00, an ad at 0.994 is dropped as NO_FILL while one at 0.996 passes.
        if (currentTranslator.price.let { it > 0.011 &&
                    ad.getCostPerMille() < it - 0.005 }
        ) {
            translator = null
            lock.unlock()
            if (MediationApi.isDebugMode()) {
                AdLog.log(currentTranslator, "(D) Skip load ad bellow floor: " + currentTranslator.price, Log.VERBOSE)
            }
            currentTranslator.onLoadFailed(MaxAdapterError.NO_FILL)
            return
        }

        // A bid is not handed over directly. Its content is loaded through a new load request
        // built with this bridge, and that request replaces the stored one.
        if (ad is BidAd) {
            pendingAd = null
            val bid = MediationApi.createLoadRequest(ad, this, request as AdUnitRequest)
            this.request = bid
            lock.unlock()

            if (MediationApi.isDebugMode()) {
                AdLog.log(currentTranslator, "(D) Select loaded bid and try load ad content", Log.DEBUG)
            }

            try {
                ad.loadContent(bid, 0.001, 5)
            } catch (e: Throwable) {
                // The translator is read again because the lock was released; if it was detached
                // in the meantime, nothing is reported.
                val safeTranslator = translator ?: return
                this.request = null
                translator = null
                AdLog.log(safeTranslator, "Load ad content failed " + Log.getStackTraceString(e), Log.WARN)
                safeTranslator.onLoadFailed(MaxAdapterError.INTERNAL_ERROR)
            }
            return
        }

        // A non-bid ad goes straight to the translator, together with the request this callback
        // received.
        currentTranslator.setAd(ad)
        pendingAd = null
        lock.unlock()

        if (MediationApi.isDebugMode() && AdLog.isEnabled(currentTranslator, Log.DEBUG)) {
            AdLog.log(currentTranslator, ad.getSourceName() + ": (D) Loaded ad content", Log.DEBUG)
        }
        currentTranslator.onAdLoaded(request, ad)
    }

    override fun onLoadFailed(request: MediationAdRequest, error: AdError2) {
        val adapterError = error.toMaxAdapterError()

        lock.lock()
        // The error is kept so that notifyWinner can log why nothing was loaded.
        loadError = adapterError
        this.request = null
        listener = null

        val currentTranslator = translator
        translator = null
        lock.unlock()

        currentTranslator?.onLoadFailed(adapterError)
    }

    fun notifyWinner(unitId: String, winnerAd: MaxAd): CoreAd? {
        // Returns the ad loaded by the translator, otherwise reports the loss of the pending ad.
        lock.lock()
        val currentTranslator = translator
        // If the translator holds an ad, the core ad won inside MAX, so the translator is detached
        // and the ad is returned.
        val loadedAd = currentTranslator?.getAd()
        if (loadedAd != null) {
            if (MediationApi.isDebugMode()) {
                translator?.let {
                    AdLog.log(it, "(D) Core adapter applied loaded ad to MAX for $unitId", Log.DEBUG)
                }
            }
            translator = null
            lock.unlock()
            return loadedAd
        }

        // From here on the core ad lost, and the translator stays detached in every branch.
        translator = null
        val localPendingAd = pendingAd
        if (localPendingAd == null) {
            lock.unlock()
            // Pending ad already cleaned up
            loadError?.let {
                AdLog.log(this, "Core adapter load error: ${it.message}", Log.DEBUG)
            } ?: AdLog.log(this, "Core adapter not loading", Log.DEBUG)
            return null
        }
        if (localPendingAd is BidAd) {
            pendingAd = null
            lock.unlock()
            try {
                // Winner revenue is scaled to per mille and floored at zero, so a revenue of
                // 0.0025 gives 2.5.
                val losePrice = max(winnerAd.getRevenue() * 1000.0, 0.0)
                localPendingAd.notifyLoss(102, losePrice, winnerAd.getNetworkId())
            } catch (e: AssertionError) {
                throw e
            } catch (e: Throwable) {
                AdLog.log(this, "Notice loss " + Log.getStackTraceString(e), Log.ERROR)
            }
        } else if (!adKeptForReuse && CoreAdapterRegistry.isReady()) {
            // Keep the loaded ad once for the next MAX request of the same ad unit.
            adKeptForReuse = true
            // pendingAd and request stay set, so the next attachTranslator on this bridge replays
            // the ad.
            lock.unlock()
            CoreAdapterRegistry.keepAdForNextRequest(unitId, this, localPendingAd)
        } else {
            pendingAd = null
            adKeptForReuse = false
            lock.unlock()
            try {
                localPendingAd.destroy()
            } catch (e: AssertionError) {
                throw e
            } catch (e: Throwable) {
                AdLog.log(this, "Destroy ad " + Log.getStackTraceString(e), Log.ERROR)
            }
        }
        if (MediationApi.isDebugMode()) {
            AdLog.log(this, "(D) Core adapter loss in MAX for $unitId", Log.DEBUG)
        }
        return null
    }

    /**
     * Reads the floor from the third-party placement id. "1.25" parses directly and "1,25" parses
     * on the retry with the comma replaced. A null or non-numeric value is logged and gives null.
     */
    fun parseFloor(params: MaxAdapterResponseParameters): Double? {
        val stringFloor = params.getThirdPartyAdPlacementId()
        return try {
            stringFloor!!.toDouble()
        } catch (e: Throwable) {
            try {
                stringFloor!!.replace(',', '.').toDouble()
            } catch (e2: Throwable) {
                AdLog.log(this, "Skip load with invalid floor: $stringFloor", Log.WARN)
                null
            }
        }
    }
}
