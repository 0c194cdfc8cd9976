package com.velvovik.internal.mediation

import android.util.Log
import ads.AdError2
import com.velvovik.internal.WeakHolder
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.internal.content.LoadException
import com.velvovik.internal.services.AdEvent
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.api.MediationUnit
import com.velvovik.mediation.api.LoadCallback
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.AdLoadResult as AdResult
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.LoadableListener
import com.velvovik.mediation.core.SingleAd
import com.velvovik.sdk.base.MainThread
import kotlin.math.min

/**
 * Mediation unit that tracks one network's loaded ad, its last error and the retry penalty held in
 * the loader's loadStartTime. Response callbacks go to the UnitHandler held in holder.
 */
internal open class AdUnit(
    val settings: MediationUnitSettings,
    val loadRequest: AdUnitRequest
) : LoadCallback,
    MediationUnit {

    var adResult: AdResult? = null

    val holder = WeakHolder(null)

    var error: AdError2? = null

    var ad: CoreAd? = null

    val isRetryLimitReached: Boolean
        get() = state >= 10

    /**
     * False when there is no current ad, because a null ad does not compare equal to false.
     */
    open fun isAvailable(): Boolean =
        (!isRetryLimitReached && ad?.isExpired() == false)

    var penaltyLevel = -1

    /**
     * Current state of the unit: 1 on creation, 2 after a result or destroy,
     * 11 while a presented single ad is kept, 16 is not reset by [applyError].
     */
    var state = 1

    @get:JvmName("getUnitSourceName")
    inline val sourceName: String
        get() = ad?.getSourceName() ?: settings.getNetworkName()


    /**
     * `true` when loading should be skipped: the single ad is still in use,
     * the retry limit is reached or the penalty timeout is still running.
     */
    val isSkipped: Boolean
        get() {
            // A presented SingleAd stays in ad with state 11. Once it is no longer in use,
            // it is destroyed so that a new load can start.
            return if (state == 11) {
                val ad = this.ad
                if (ad is SingleAd && ad.isInUse()) {
                    if (AdLog.isLoggable(this, 2)) AdLog.log(
                        this,
                        ad.getSourceName() + ": Skipped as Single Ad in use",
                        2
                    )
                    true
                } else {
                    destroyAd()
                    false
                }
            } else {
                if (isRetryLimitReached) return true
                // After an error, loadStartTime holds the time the penalty ends, not a start time.
                // Zero means there is no penalty.
                val penaltyEnd = loadRequest.loadStartTime
                if (penaltyEnd == 0L) return false
                val penaltyLeft = penaltyEnd - System.currentTimeMillis()
                if (penaltyLeft > 0L) {
                    AdLog.log(this, "Skipped with penalty $penaltyLeft ms", 2)
                    true
                } else {
                    false
                }
            }
        }

    @get:JvmName("getUnitCostPerMille") @set:JvmName("setUnitCostPerMille")
    var costPerMille: Double
        get() = loadRequest.costPerMille
        set(value) {
            loadRequest.costPerMille = value
        }

    @get:JvmName("getUnitSourceId") @set:JvmName("setUnitSourceId")
    var sourceId: Int
        get() {
            return ad?.getSourceId() ?: settings.source.id
        }
        set(value) {
            ad?.setSourceId(value)
        }

    open fun getRevenuePrecision(): Int = 2

    final override fun getLogTag(): String {
        // Falls back to "Unlinked" while no UnitHandler is attached.
        val baseTag = (holder.reference?.get() as UnitHandler?)?.getLogTag() ?: "Unlinked"
        return "$baseTag > ${settings.getIdentifier()}"
    }

    final override fun setLoadedAd(request: MediationAdRequest, ad: AdResult?) {
        adResult = ad
        if (ad is LoadableListener) ad.isPending = false
        // State 10 counts as the retry limit. The timeout restarts from floor_timeout seconds, so
        // the default of 10 gives 10000 ms.
        if (state == 10) {
            // Restart the loader timeout with the floor timeout
            val loader = this.loadRequest
            val timeout = settings.source.settings.getInt("floor_timeout", 10) * 1000
            loader.cancelTimeout()
            MainThread.postDelayed(timeout, loader)
        }
    }

    override fun onAdLoaded(request: MediationAdRequest, ad: CoreAd) {
        // Clears the error and the penalty before the new ad is stored. State 16 is kept.
        applyError(null, false)
        // When the unit itself is reported as the ad, it is not kept as ad.
        this.ad = if (ad === this) null else ad
        penaltyLevel = -1
        val callbacks = holder.reference?.get() as UnitHandler?
        if (callbacks == null) {
            AdLog.log(this, "Response Handler not set", 5)
            return
        }
        callbacks.onUnitResult(this, true)
    }

    final override fun onLoadFailed(request: MediationAdRequest, error: AdError2) {
        // Code 8 keeps the current ad. Any other code destroys it first, because destroyAd clears
        // error and must run before applyError sets it.
        if (error.code != 8) {
            destroyAd()
        }
        applyError(error, false)
        val callbacks = holder.reference?.get() as UnitHandler?
        if (callbacks == null) {
            AdLog.log(this, "Response Handler not set", 5)
            return
        }
        callbacks.onUnitResult(this, false)
    }

    fun applyError(error: AdError2?, penalty: Boolean) {
        this.error = error
        if (state != 16) state = 2
        if (error == null) {
            loadRequest.loadStartTime = 0L
            penaltyLevel = -1
            return
        }
        // Code 1 sets no penalty, codes 2, 6 and 10 give 600 s, code 9 gives 10 s, and code 8
        // gives 600 s while the session is active or 10 s otherwise.
        loadRequest.loadStartTime = when (error.code) {
            1 -> {
                0L
            }
            2, 6 -> {
                val retryIn = 600
                System.currentTimeMillis() + retryIn * 1000L
            }
            8 -> {
                val retryIn = if (ServiceLocator.session.isActive()) 600 else 10
                System.currentTimeMillis() + retryIn * 1000L
            }
            9 -> {
                val retryIn = 10
                System.currentTimeMillis() + retryIn * 1000L
            }
            10 -> {
                val retryIn = 600
                AdEvent(
                    4,
                    loadRequest.casId,
                    loadRequest.format,
                    settings,
                    error
                ).also(MainThread::execute)
                System.currentTimeMillis() + retryIn * 1000L
            }
            else -> {
                if (penalty || error is LoadException) {
                    System.currentTimeMillis() + 600 * 1000L
                } else {
                    // The floor penalty grows by a third each time with integer division, up to
                    // 500 s. With the default of 30, this gives 40, 53, 70, 93 s. A floor penalty
                    // of 0 stays 0 and never delays.
                    if (penaltyLevel == -1) penaltyLevel = getPenaltySeconds()
                    val timePenaltySec = penaltyLevel
                    if (timePenaltySec == 0) {
                        0L
                    } else {
                        penaltyLevel = min(timePenaltySec / 3 + timePenaltySec, 500)
                        System.currentTimeMillis() + penaltyLevel * 1000L
                    }
                }
            }
        }
    }

    /**
     * Seconds used to seed the growing penalty. The default is 30.
     */
    open fun getPenaltySeconds(): Int {
        return settings.source.settings.getInt("floor_penalty_sec", 30)
    }

    open fun destroyAd() {
        this.ad?.let { ad ->
            val adText = if (ad is BidAd) "Bid" else "Ad"
            if (AdLog.isLoggable(this, 2)) AdLog.log(
                this,
                ad.getSourceName() + ": Destroy " + adText,
                2
            )
            // Cleared before destroy() runs, so a throwing destroy still leaves the unit without
            // the ad. The exception is logged, not rethrown.
            this.ad = null
            try {
                ad.destroy()
            } catch (ex: Throwable) {
                AdLog.log(
                    this,
                    "On Destroy ad " + Log.getStackTraceString(ex),
                    6
                )
            }
        }
        // Unlike applyError, this also overwrites state 16.
        state = 2
        error = null
        loadRequest.cancelTimeout()
    }

    open fun presentAd(): CoreAd? {
        val ad = this.ad
        if (ad != null) {
            if (AdLog.isLoggable(this, 2)) AdLog.log(
                this,
                ad.getSourceName() + ": Prepare Ad to present",
                2
            )
        }
        // A SingleAd is kept with state 11, and isSkipped checks whether it is still in use. Other
        // ads are handed over and dropped.
        if (ad is SingleAd) state = 11 else {
            this.ad = null
            state = 2
        }
        error = null
        loadRequest.bidResponse = null
        return ad
    }

    open fun destroy() = destroyAd()
}
