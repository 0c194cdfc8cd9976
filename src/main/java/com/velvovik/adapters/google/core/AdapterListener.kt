/*
 * Bridges a Google mediation load request to the core mediation SDK. loadAd reads a floor from the
 * server parameters, creates one core request and starts it with this object as its LoadCallback.
 * The core side answers through onAdLoaded or onLoadFailed: an ad below the floor is refused, a
 * bid ad starts a second load for its content, and any other ad is wrapped in an AdWrapper and
 * handed to Google's callback on the main thread. Most state is shared between these entry points
 * under one ReentrantLock, which each path releases before calling out. consumeAd later returns
 * the applied wrapper or releases a loaded ad that was never applied.
 */
package com.velvovik.adapters.google.core

import android.util.Log
import android.view.View

import ads.AdError2
import ads.AdSize
import com.velvovik.adapters.google.wrapper.AdWrapper
import com.velvovik.adapters.google.wrapper.NativeAdContentMapper
import com.velvovik.mediation.api.LoadCallback
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.api.MediationApi
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.mediation.AdLog as LogUtil
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainThread
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAdConfiguration
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration

import java.io.Serializable
import java.util.concurrent.locks.ReentrantLock

import org.json.JSONObject

class AdapterListener(

    private val id: Int,
    private val adFormat: AdFormat,
    private var adSize: AdSize?

) : LoadCallback, Serializable {

    /**
     * Guards the fields below across loadAd, the core callbacks and consumeAd. Each path unlocks
     * before invoking a Google or core callback, because those callbacks can re-enter this class
     * and take the lock again.
     */
    private val lock = ReentrantLock()

    /**
     * Pending Google callback. loadAd sets it, and it is cleared once a success or failure has
     * been delivered for it.
     */
    private var loadCallback: MediationAdLoadCallback<*, *>? = null
    private var floor: Double? = null
    private var request: MediationAdRequest? = null
    private var adListener: AdLoadResult? = null
    /**
     * Never cleared here, so once it is set every later loadAd fails at once with this error.
     */
    private var loadError: AdError? = null
    /**
     * Core ad received but not yet applied. It stays set after a below-floor refusal, so consumeAd
     * can still release that ad or report it as lost.
     */
    private var coreAd: CoreAd? = null
    /**
     * Set once an ad has been handed to Google. From then on loadAd refuses new loads and
     * consumeAd returns this wrapper.
     */
    private var adWrapper: AdWrapper? = null

    /**
     * Accepts either '.' or ',' as the decimal separator. "1.25" parses directly; "1,25" fails the
     * first parse and becomes 1.25 after the replacement. A value that still cannot be parsed
     * yields null.
     */
    private fun parseFloor(value: String?): Double? {
        if (value == null) return null
        val price = try {
            value.toDouble()
        } catch (ignored: Throwable) {
            try {
                value.replace(',', '.').toDouble()
            } catch (ignored: Throwable) {
                return null
            }
        }
        return price
    }

    /**
     * The checks run in this order so that a bridge which already applied an ad, or already
     * failed, never starts a second load. If a request already exists, the call does not create
     * another one; it only re-delivers a core ad that is already waiting.
     */
    fun loadAd(configuration: MediationAdConfiguration, callback: MediationAdLoadCallback<*, *>) {
        lock.lock()
        if (adWrapper != null) {
            lock.unlock()
            if (MediationApi.isDebugMode()) {
                LogUtil.log(this, "(D) Skip load with ad already applied in bridge", Log.DEBUG)
            }
            return callback.onFailure(AdapterHelper.getInternalError())
        }
        val error = loadError
        if (error != null) {
            lock.unlock()
            return callback.onFailure(error)
        }

        // The floor comes from the "label" server parameter. A missing or non-numeric value
        // refuses the load with code 10.
        val strFloor = configuration.serverParameters.getString("label")
        val floor = parseFloor(strFloor)

        if (floor == null) {
            lock.unlock()
            if (MediationApi.isDebugMode()) {
                LogUtil.log(this, "(D) Skip load with invalid floor: $strFloor", Log.DEBUG)
            }
            return callback.onFailure(
                AdError(
                    10,
                    "Invalid floor: $strFloor",
                    "com.velvovik"
                )
            )
        }
        this.floor = floor
        loadCallback = callback
        val request = request
        if (request == null) {
            val newRequest = try {
                MediationApi.createRequest(adFormat)
            } catch (e: Throwable) {
                lock.unlock()
                loadCallback?.onFailure(AdapterHelper.getInternalError())
                return
            }
            // The request is stored before the lock is released, so a concurrent loadAd reuses it.
            // The lock is released before load(), because load may call back into onAdLoaded or
            // onAdLoadFailed, which take the lock.
            this.request = newRequest
            lock.unlock()
            if (MediationApi.isDebugMode()) {
                val serverParameters = configuration.serverParameters
                Log.v("CAS.AI_C", "(D) Load ad: " + AdapterHelper.toJson(serverParameters))
            }
            try {
                // with_waterfall defaults to 1. Bid-only mode is therefore set only when the JSON
                // "parameter" gives another value; a missing parameter or a parse error keeps the
                // waterfall.
                val allowWaterfall = configuration.serverParameters.getString("parameter")?.let {
                    JSONObject(it).optInt("with_waterfall", 1) == 1
                } ?: true

                if (!allowWaterfall) {
                    newRequest.setParameter("cas_mediation_bid_only", true)
                }
            } catch (t: Throwable) {
                Log.e("CAS.AI_C", "Parse parameters failed", t)
            }
            // The banner size is forwarded only when one was given at construction.
            adSize?.let(newRequest::onAdSizeChanged)
            if (configuration is MediationNativeAdConfiguration) {
                AdapterHelper.applyNativeOptions(newRequest, configuration)
            }
            newRequest.setSourceId(33)
            newRequest.startInit(this)
        } else {
            // A core ad that is already waiting is run through onAdLoaded against the newly stored
            // callback and floor. If none is waiting, the existing request's result arrives later
            // through the callbacks.
            val loaded = coreAd
            lock.unlock()
            if (loaded != null) onAdLoaded(request, loaded)
        }
    }

    /**
     * Stores the core's result handle. onAdLoaded and onLoadFailed clear it again.
     */
    override fun setLoadedAd(request: MediationAdRequest, listener: AdLoadResult?) {
        adListener = listener
    }

    /**
     * Wraps the core error in a Google AdError with the "com.velvovik" domain. The error is stored
     * so later loadAd calls fail fast, and the request is dropped so it is not reused.
     */
    override fun onLoadFailed(request: MediationAdRequest, error: AdError2) {
        val error = AdError(error.getCode(), error.getMessage(), "com.velvovik")
        // The state is updated while the lock is held.
        lock.lock()
        loadError = error
        this.request = null
        adListener = null
        val callback = loadCallback
        loadCallback = null
        lock.unlock()
        callback?.onFailure(error)
    }

    /**
     * Returns the wrapper of the applied ad, otherwise reports the pending loaded ad as lost.
     */
    fun consumeAd(winnerCode: Int): AdWrapper? {
        lock.lock()
        adWrapper?.let {
            lock.unlock()
            if (MediationApi.isDebugMode()) {
                Log.i("CAS.AI_C", "(D) Core adapter applied ad to GAD")
            }
            return it
        }
        val loaded = coreAd
        if (loaded == null) {
            lock.unlock()
            val error = loadError
            if (error != null) {
                Log.d("CAS.AI_C", "Core adapter load error: ${error.message}")
            } else {
                Log.d("CAS.AI_C", "Core adapter not loading")
            }
            return null
        }

        // A bid ad that was never applied is reported as lost with code 102, the floor (0.0 if
        // none) and the caller's winner code. An AssertionError from that call is rethrown; other
        // throwables are only logged.
        if (loaded is BidAd) {
            coreAd = null
            lock.unlock()
            try {
                loaded.notifyLoss(102, floor ?: 0.0, winnerCode)
            } catch (e: AssertionError) {
                throw e
            } catch (t: Throwable) {
                LogUtil.log(this, "Notice loss ${Log.getStackTraceString(t)}", Log.ERROR)
            }
        } else {
            // Ads that are not bids are destroyed instead.
            coreAd = null
            lock.unlock()

            try {
                loaded.destroy()
            } catch (t: Throwable) {
                Log.w("CAS.AI_C", "Destroy ad failed", t)
            }
        }

        if (MediationApi.isDebugMode()) {
            Log.d("CAS.AI_C", "(D) Core adapter loss in GAD")
        }
        return null
    }

    /**
     * Stores the ad first, so consumeAd can still release it if the pending callback refuses it.
     */
    override fun onAdLoaded(request: MediationAdRequest, ad: CoreAd) {
        lock.lock()
        adListener = null
        coreAd = ad

        val callback = loadCallback
        if (callback != null) {
            val floor = floor
            if (floor == null) {
                loadCallback = null
                lock.unlock()
                return callback.onFailure(AdapterHelper.getInternalError())
            }
            // Example: a floor of 1.00 rejects an ad at 0.994 CPM, which is below 0.995, but
            // accepts one at 0.996. Floors at or under 0.011 never reject an ad.
            if (floor > 0.011 && ad.getCostPerMille() < floor - 0.005) {
                loadCallback = null
                lock.unlock()
                if (MediationApi.isDebugMode()) {
                    LogUtil.log(this, "(D) Skip load ad bellow floor: $floor", Log.VERBOSE)
                }
                return callback.onFailure(AdapterHelper.getInternalError())
            }
            // The bid is turned into a content-load request, with this listener passed along.
            // loadCallback is kept so the content result can still be delivered.
            if (ad is BidAd) {
                coreAd = null
                if (MediationApi.isDebugMode()) {
                    LogUtil.log(this, "(D) Select loaded bid and try load ad content", Log.DEBUG)
                }
                val selection = MediationApi.createLoadRequest(ad, this, request as AdUnitRequest)
                this.request = selection
                lock.unlock()
                try {
                    ad.loadContent(selection, 0.001, 0)
                } catch (t: Throwable) {
                    LogUtil.log(this, "Load ad content failed ${Log.getStackTraceString(t)}", Log.WARN)
                    // On failure the state is cleared under the lock, and the newest callback
                    // hears of it, so it is not reused.
                    lock.lock()
                    this.request = null
                    val current = loadCallback
                    loadCallback = null
                    lock.unlock()
                    current?.onFailure(AdapterHelper.getInternalError())
                }
                return
            }

            // The wrapper becomes the core ad's listener and all pending state is cleared. Later
            // loadAd calls are then refused, and consumeAd returns this wrapper.
            val wrapper = AdWrapper(adFormat, ad)
            ad.setListener(wrapper)
            adWrapper = wrapper
            loadCallback = null
            coreAd = null
            this.request = null
            lock.unlock()

            MainThread.post {
                if (MediationApi.isDebugMode()) {
                    val ad = wrapper.getAd()
                    if (LogUtil.isLoggable(this, Log.DEBUG)) LogUtil.log(this, "${ad.getSourceName()}: (D) Loaded ad content", Log.DEBUG)
                }
                // The Google callback is received with unknown type arguments
                @Suppress("UNCHECKED_CAST")
                val successCallback = callback as MediationAdLoadCallback<Any, Any>
                try {
                    // Banner formats create the view, force it visible and store it before success
                    // is reported. Native ads are passed as a NativeAdContentMapper, and other
                    // formats pass the wrapper itself. The Google callback that onSuccess returns
                    // is kept by the wrapper for later events.
                    val result = if (adFormat.isAdView()) {
                        val view = (wrapper.getAd() as BannerContent).createView(request.asBannerRequest(), wrapper)
                        if (view.visibility != View.VISIBLE) view.visibility = View.VISIBLE
                        wrapper.setView(view)
                        successCallback.onSuccess(wrapper) as MediationAdCallback?
                    } else if (request.format == AdFormat.NATIVE) {
                        successCallback.onSuccess(
                            NativeAdContentMapper(request.getContext(), wrapper)
                        ) as MediationAdCallback?
                    } else {
                        successCallback.onSuccess(wrapper) as MediationAdCallback?
                    }
                    wrapper.setAdCallback(result!!)
                } catch (t: Throwable) {
                    // Any throwable here, including the !! on a null onSuccess result, reports an
                    // internal error to Google and destroys the core ad.
                    val ad = wrapper.getAd()
                    if (LogUtil.isLoggable(this, Log.ERROR)) {
                        LogUtil.log(this, "${ad.getSourceName()}: Create ad wrapper failed ${Log.getStackTraceString(t)}", Log.ERROR)
                    }
                    callback.onFailure(AdapterHelper.getInternalError())
                    wrapper.destroy()
                }
            }
        } else {
            lock.unlock()
            if (MediationApi.isDebugMode()) {
                LogUtil.log(this, "(D) Ad loaded but load callback is null", Log.WARN)
            }
        }
    }

    override fun getLogTag(): String = "${adFormat.label} > Bridge"

    fun getId(): Int {
        return id
    }

    // Floor lowered by 0.5, but not below 0.01; zero when no floor was received.
    fun getAdjustedFloor(): Double {
        val floor = this.floor
        // Example: a floor of 2.0 gives 1.5, and a floor of 0.3 gives 0.01.
        return if (floor == null) 0.0 else Math.max(floor - 0.5, 0.01)
    }

}
