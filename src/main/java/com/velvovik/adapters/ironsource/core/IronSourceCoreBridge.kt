/*
 * Serves IronSource loads from one shared core mediation request for a single format and size.
 * load turns each IronSource call into an AdTranslator carrying a parsed floor, queues it, and
 * starts the core request once. onAdLoaded hands the result to the first queued loader whose floor
 * the price meets and shares it with the rest. A bid ad first loads its content through a second
 * request, which calls back into this object. A failure is kept and answers every later load with
 * the same error. reportLoss notifies or destroys an unused core ad.
 */
package com.velvovik.adapters.ironsource.core

import android.util.Log

import ads.AdError2 as AdError
import ads.AdSize

import com.velvovik.mediation.AdLog
import com.velvovik.mediation.api.LoadCallback
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.AdLoadResult as AdListener
import com.velvovik.mediation.core.MediationAdRequest as AdRequest
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat
import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType

import java.util.ArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class IronSourceCoreBridge(
    private val adFormat: AdFormat,
    private val adSize: AdSize?
) : LoadCallback {

    /**
     * Guards waitingLoaders, loadListener and the handoff between load and onAdLoaded; callbacks are
     * invoked only after unlocking.
     */
    private val lock = ReentrantLock()

    /**
     * Set by setLoadedAd and cleared whenever a load finishes or fails.
     */
    private var loadListener: AdListener? = null

    /**
     * Non-null while a core request is in flight. load uses it to queue new loaders behind that
     * request instead of starting another one.
     */
    @Volatile
    private var pendingRequest: AdRequest? = null

    /**
     * Once set, this error is never cleared, so every later load on this bridge fails at once with
     * its code.
     */
    @Volatile
    private var loadError: AdError? = null

    /**
     * Set when a non-bid ad reaches a loader. After that, load refuses new loaders and reportLoss
     * leaves the ad alone.
     */
    @Volatile
    private var coreApplied = false

    /**
     * Null while a bid's content is loading. It is read by load, reportLoss and the registry.
     */
    @Volatile
    private var coreAd: CoreAd? = null

    /**
     * FIFO of loaders waiting for the core result. Its size is capped in load.
     */
    private var waitingLoaders = ArrayDeque<AdTranslator>(2)

    override fun getLogTag(): String = "${adFormat.label()} > Bridge"

    /**
     * Example: "1.25" parses directly, "1,25" fails and then parses as 1.25 after the comma is
     * replaced, and "abc" gives null.
     */
    private fun parseFloor(instanceName: String?) = if (instanceName == null) null else try {
        instanceName.toDouble()
    } catch (_: Throwable) {
        try {
            instanceName.replace(',', '.').toDouble()
        } catch (_: Throwable) {
            null
        }
    }

    override fun setLoadedAd(request: AdRequest, listener: AdListener?) {
        loadListener = listener
    }

    /**
     * The queue is swapped for a fresh one under the lock, and the old loaders get no fill after
     * unlocking.
     */
    override fun onLoadFailed(request: AdRequest, error: AdError) {
        lock.withLock {
            loadError = error
            pendingRequest = null
            loadListener = null
            val waiting = waitingLoaders
            waitingLoaders = ArrayDeque(2)
            waiting
        }.sendNoFill()
    }

    override fun onAdLoaded(request: AdRequest, ad: CoreAd) {
        lock.lock()
        loadListener = null
        coreAd = ad
        val rejectedLoaders = ArrayList<AdTranslator>(waitingLoaders.size)
        var loader: AdTranslator? = null
        // Example with floor 2.0: a price of 1.996 is accepted because it is not below 1.995,
        // while 1.99 is rejected and that loader gets no fill. Floors at or below 0.011 accept any
        // price.
        while (waitingLoaders.isNotEmpty()) {
            val next = waitingLoaders.removeFirst()
            if (next.isFinished()) continue
            // The loader accepts the ad when it has no floor or the price reaches the floor
            if (!(next.floor() > 0.011) || !(ad.costPerMille < next.floor() - 0.005)) {
                loader = next
                break
            }
            if (MediationApi.isDebugMode()) AdLog.log(next, "(D) Skip load ad bellow floor", 2)
            rejectedLoaders.add(next)
        }
        // The queue was drained, so with no acceptable loader every rejected one is failed and the
        // ad stays in coreAd.
        if (loader == null) {
            lock.unlock()
            rejectedLoaders.sendNoFill()
            return
        }
        // A bid only carries a price, so its content is loaded next and onAdLoaded runs again with
        // the content ad; the chosen loader goes back to the front to receive it.
        if (ad is BidAd) {
            coreAd = null
            waitingLoaders.addFirst(loader)
            val contentRequest = MediationApi.createLoadRequest(ad, this, request as AdUnitRequest)
            pendingRequest = contentRequest
            lock.unlock()
            if (MediationApi.isDebugMode() && AdLog.isLoggable(loader, 3))
                AdLog.log(loader, ad.sourceName + ": (D) Select loaded bid and try load ad content", 3)
            try {
                ad.loadContent(contentRequest, 0.001, 14)
            } catch (e: Throwable) {
                // A synchronous failure is routed through onLoadFailed so every waiting loader, the
                // chosen one included, gets no fill.
                onLoadFailed(request, AdError(e.message))
            }
            rejectedLoaders.sendNoFill()
            return
        }
        // From here the ad is final: the first loader gets it as unshared content and each later
        // unfinished loader gets it as shared.
        coreApplied = true
        pendingRequest = null
        // The rest of the queue is swapped out under the lock so its callbacks run outside it.
        val remaining = waitingLoaders
        waitingLoaders = ArrayDeque(2)
        lock.unlock()
        loader.applyLoadedAd(ad, false, request)
        while (remaining.isNotEmpty()) {
            val next = remaining.removeFirst()
            if (!next.isFinished()) {
                next.applyLoadedAd(ad, true, request)
            }
        }
        rejectedLoaders.sendNoFill()
    }

    private fun AdTranslator.applyLoadedAd(ad: CoreAd, isShared: Boolean, request: AdRequest) {
        if (MediationApi.isDebugMode() && AdLog.isLoggable(this, 3))
            AdLog.log(this, ad.sourceName + ": (D) Loaded ad content", 3)
        setSharedContent(isShared)
        if (adFormat.isAdView())
            onAdViewLoaded(ad, request.asBannerRequest())
        else
            onAdLoaded(ad)
    }

    /**
     * Called once the mediation round has a winner. An unapplied core ad is released here and
     * coreAd is cleared, so getCoreAd then returns null.
     */
    fun reportLoss(priceCPM: Double, sourceId: Int) {
        if (coreApplied) {
            AdLog.log(this, "Loaded not core ad, but core applied to second place", 3)
        } else {
            val ad = coreAd
            coreAd = null
            if (ad == null) {
                val error = loadError
                if (error != null) {
                    AdLog.log(this, "Core adapter load error: ${error.message}", 3)
                } else AdLog.log(this, "Core adapter not loading", 3)
                return
            }
            try {
                // Loss reason 102 goes to bids along with the winner's price and source. A non-bid
                // ad is simply destroyed.
                if (ad is BidAd) ad.notifyLoss(102, priceCPM, sourceId)
                else ad.destroy()
            } catch (e: Throwable) {
                AdLog.log(this, "Notice loss ${Log.getStackTraceString(e)}", 6)
            }
            if (MediationApi.isDebugMode()) AdLog.log(this, "(D) Core adapter loss", 2)
        }
    }

    fun getCoreAd() = coreAd

    fun load(config: AdData, holder: TranslatorHolder, listener: AdapterAdListener) {
        lock.lock()
        // Trimming evicts the oldest loaders until one slot is left: banners keep none, and other
        // formats keep one. Evicted loaders lose their listener and get no callback.
        val maxWaiting = if (adFormat.isAdView()) 1 else 2
        while (waitingLoaders.size >= maxWaiting) {
            val timeout = waitingLoaders.removeFirst()
            timeout.setListener(null)
            if (MediationApi.isDebugMode()) AdLog.log(timeout, "(D) Removed with timeout", 2)
        }
        // The checks run in this order: an applied ad, then a stored error, then a bad floor. Each
        // one unlocks before calling the listener.
        if (coreApplied) {
            lock.unlock()
            AdLog.log(this, "Invalid load state. Skip load with ad already applied", 6)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 3, AdError.NO_FILL.message)
            return
        }
        loadError?.let {
            lock.unlock()
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, it.code, it.message)
            return
        }
        val floor = IronSourceAdapterRegistry.getInstanceName(config)
        val floorPrice = parseFloor(floor)
        if (floorPrice == null) {
            lock.unlock()
            AdLog.log(this, "Skip load with invalid floor: $floor", 5)
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 10, "Invalid floor: $floor")
            return
        }
        // The holder keeps the translator so the IronSource side can reach it after this call.
        val translator = AdTranslator(adFormat, floorPrice, listener)
        holder.translator = translator
        waitingLoaders.add(translator)
        // A core ad already present means a result arrived before this loader queued, so
        // onAdLoaded is run again to offer it.
        pendingRequest?.let {
            val ad = coreAd
            lock.unlock()
            if (ad != null) {
                onAdLoaded(it, ad)
            } else if (MediationApi.isDebugMode()) AdLog.log(translator, "(D) Wait to load response", 2)
            return
        }
        // The request is stored as pendingRequest before unlocking, so concurrent loads queue
        // behind it rather than creating a second one.
        val request = try {
            MediationApi.createRequest(adFormat)
        } catch (e: Throwable) {
            lock.unlock()
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_NO_FILL, 0, e.message)
            return
        }.also { pendingRequest = it }
        lock.unlock()
        // Banners take the size captured at registration, and formats without one skip this step.
        adSize?.let { request.asNativeRequest().onAdSizeChanged(it) }
        if (MediationApi.isDebugMode()) AdLog.log(translator, "(D) Init and load core ad (size $adSize)", 3)
        request.setSourceId(33)
        // The bridge is passed as the LoadCallback, so setLoadedAd, onAdLoaded and onLoadFailed
        // receive this request's outcome.
        request.startInit(this)
    }

    /**
     * Called only on lists already taken out of the shared queue, after the lock is released.
     */
    private fun List<AdTranslator>.sendNoFill() = forEach {
        it.onLoadFailed(AdError.NO_FILL)
    }
}
