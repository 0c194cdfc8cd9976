/*
 * Drives loading of one ad request: requestLoad guards against repeat calls, picks a loader unit
 * and hands itself to the adapter's per-format LoadQueue. It falls back to the main unit before
 * initialization, or when no configured unit has an adapter. Results come back through
 * LoadCallback: onAdLoaded either continues a bid by loading its content, or marks the load
 * finished and posts the loaded ad after a delay. onLoadFailed sends analytics, then either drops
 * the failed loader and loads again or reports the error to the subclass via notifyFailed. loadAd,
 * scheduleLoad and scheduleReload all reach requestLoad through the main thread, optionally
 * delayed.
 */
package com.velvovik.internal.content

import android.content.Context
import android.util.Log
import ads.AdError2
import com.velvovik.internal.content.nativead.NativeAdRequest
import com.velvovik.internal.content.screen.RewardedScreenAd
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.internal.main.RemoteConfig as MediationConfig
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.internal.mediation.NullAdapter
import com.velvovik.internal.services.AdRequestTracker
import com.velvovik.internal.services.LoadFailureTask
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.api.LoadCallback
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CancellableTask
import com.velvovik.sdk.base.MainThread
import cas.SdkVersions
import java.lang.ref.WeakReference

internal abstract class AdContentLoader(
    @JvmField var context: Context?,
    @JvmField val request: NativeAdRequest
) : LoadCallback {

    /**
     * Modes 0 to 3 are reported to analytics, 3 marks a reload after a loader failure, and 5 is
     * held while the failure callback runs.
     */
    @JvmField var loadMode = 0
    @JvmField var loading = false
    @JvmField var loaded = false
    @JvmField var retryCount = 0
    /**
     * Starts true so the first requestLoad attaches the context and selects a loader; stays true
     * until selectLoader sees an initialized adapter.
     */
    @JvmField var waitingForInit = true
    /**
     * The pending delayed task (loaded callback or automatic load); cancelled before each new one
     * is scheduled.
     */
    @JvmField var loadTimer: CancellableTask? = null
    /**
     * Automatic reloads apply only to ad-view formats, and not when the resolved loading mode is
     * 5.
     */
    @JvmField var autoReload = request.format.isAdView
            && SdkVersions.settings.resolveLoadingMode() != 5

    @JvmField var ad: AdLoadResult? = null

    abstract fun bindLoadedAd(ad: CoreAd)

    abstract fun onContentError(error: AdError2)

    override fun getLogTag(): String {
        return request.format.label
    }

    final override fun setLoadedAd(
        request: MediationAdRequest,
        listener: AdLoadResult?
    ) {
        this.ad = listener
    }

    override fun onAdLoaded(
        request: MediationAdRequest,
        ad: CoreAd
    ) {
        loadTimer?.cancelTimeout()
        if (ad is BidAd) {
            if (AdLog.isLoggable(this, 2)) {
                AdLog.log(this, ad.getSourceName() + ": Loaded bid, init load ad content", 2)
            }
            // Assumes the bid request is always an AdUnitRequest; any other request throws
            // ClassCastException here.
            request as AdUnitRequest
            request.prepareRequest(this.request)
            val loadedAd = MediationApi.createLoadRequest(ad, this, request)
            try {
                // A throw from the content load is reported as a failure rather than escaping the
                // callback.
                ad.loadContent(loadedAd, 0.0, 33)
            } catch (e: Throwable) {
                onLoadFailed(loadedAd, LoadException("Load ad content", e))
            }
        } else {
            this.ad = null
            loaded = true
            loading = false

            reportError(null)

            val delay = getTimeout()
            if (delay > 0) {
                AdLog.log(this, "Wait of loaded callback after $delay ms", 3)
            }
            // The task holds this loader weakly, so a pending delay does not keep it reachable.
            loadTimer = MainThread.postDelayed(delay, LoadedCallbackTask(WeakReference(this), ad))
        }
    }

    fun sendLoadEvent(mainAdapter: MainAdAdapter) {
        // No event is sent until selectLoader has seen an initialized adapter.
        if (waitingForInit) return
        // Rewarded screen ads are reported as REWARDED whatever the request format.
        val format = if (this is RewardedScreenAd) AdFormat.REWARDED else request.format
        mainAdapter.unitManager.analytics.createEvent(0)?.let { event ->
            event.setFormat(format)
            // Only modes 0 to 3 add a load_mode field; any other mode omits it.
            val mode = when (loadMode) {
                0 -> "M"
                1 -> "A"
                2 -> "R"
                3 -> "I"
                else -> null
            }
            if (mode != null) {
                event.json.name("load_mode")
                event.json.stringValue(mode)
            }
            event.run()
        }
    }

    open fun requestLoad(format: AdFormat) {
        // A second call while loading, or after a load finished, is only logged.
        if (loading || loaded) {
            AdLog.log(this, "Loading Ad in progress, please wait for the load response", 3)
            return
        }
        if (request.casId.isEmpty()) {
            onLoadFailed(request, AdError2(10, "The CAS ID cannot be empty. You can use `BuildConfig.APPLICATION_ID` to set CAS ID for your application or `CAS.TEST_ID` to test integration."))
            return
        }

        loadTimer?.cancelTimeout()
        loadTimer = null

        loading = true
        updateFormat(format)

        if (waitingForInit) {
            context?.let { ServiceLocator.attachContext(it) }
        }
        // The context is needed only to attach the application once; dropping it keeps the loader
        // from holding a Context.
        context = null

        if (ServiceLocator.contextService.getApplication() == null) {
            onLoadFailed(request, AdError2("Application context not found"))
            return
        }

        val currentAdapter = MainAdSettings.getAdapter(request.casId)

        // Tracking and loader selection run on the first load, while init is pending, or after the
        // loader was cleared by a format change or failure.
        if (waitingForInit || request.loaderInfo == null) {
            if (format.isAdView && request is MediationBannerAdRequest) {
                AdRequestTracker.trackBannerRequest(ServiceLocator.getRequestStore(), request)
            } else {
                AdRequestTracker.trackRequest(ServiceLocator.getRequestStore(), format.key, request.casId)
            }

            selectLoader(currentAdapter)
        }

        // State 1 with no error is logged as a load before SDK initialization started; the load
        // still proceeds.
        if (currentAdapter.config.state == 1 && currentAdapter.config.error == null) {
            AdLog.log(ServiceLocator, "Ad load was called before CAS SDK initialization started", 5)
        }

        // One LoadQueue per format index is created lazily on the adapter and reused on later
        // calls for that index.
        val queue = currentAdapter.loadQueues[format.index] ?: LoadQueue().also {
            currentAdapter.loadQueues[format.index] = it
        }
        queue.requestLoad(this, currentAdapter)
    }

    /** A format change drops the chosen loader and unit, so selection runs again. */
    open fun updateFormat(format: AdFormat) {
        if (request.format != format) {
            request.loaderInfo = null
            request.unitId = ""
            request.format = format
        }
    }

    open fun getTimeout(): Int {
        return ServiceLocator.getLoadInterval()
    }

    open fun selectLoader(mainAdapter: MainAdAdapter) {
        val initialized = mainAdapter.isInitialized()
        // While uninitialized the request is parked on the main unit and waitingForInit stays
        // true, so the next requestLoad selects again.
        waitingForInit = !initialized
        if (!initialized) {
            AdLog.log(this, "Ads has not been initialized yet", 3)

            request.loaderInfo = MainAdSettings.mainUnit
            request.adapter = mainAdapter
            request.unitId = "Main"
            return
        }

        // Each pass either settles on a unit or excludes the one whose adapter is missing and asks
        // again.
        while (true) {
            val loader = mainAdapter.unitManager.selectLoaderConfig(request.format)
            if (loader == null) {
                // With no configured unit left, a subclass's direct loader is preferred over the
                // main unit.
                val direct = selectDirectLoader(mainAdapter.unitManager.config)
                if (direct != null) {
                    request.loaderInfo = direct
                    request.adapter = direct.source.getAdapter(true)
                    AdLog.log(this, "Select direct ${direct.source.name} loader", 2)
                } else {
                    request.loaderInfo = MainAdSettings.mainUnit
                    request.adapter = mainAdapter
                    request.unitId = "Main"
                }
                return
            }
            val loaderAdapter = loader.source.getAdapter(true)
            if (loaderAdapter !== NullAdapter) {
                AdLog.log(this, "Select core ${loader.source.name} loader", 3)
                MainAdSettings.defaultCasId = request.casId
                request.loaderInfo = loader
                request.adapter = loaderAdapter
                request.unitId = ""
                loaderAdapter.getConfig().setEnabled(request.format, true)
                return
            }
            AdLog.log(this, "Ads configuration requires integration of " +
                    "${loader.source.name} adapter version ${loader.source.version}. " +
                    "Please contact your account manager for support.", 5)

            // The loader's adapter is missing, so skip it and pick the next one
            mainAdapter.unitManager.excludeUnit(request.format, loader)
        }
    }

    open fun selectDirectLoader(config: MediationConfig): MediationUnitSettings? {
        return null
    }

    fun scheduleLoad() {
        MainThread.post { requestLoad(request.format) }
    }

    open fun loadAd(context: Context?, mode: Int) {
        // Mode 5 means this call came from inside onContentError during notifyFailed, so it is
        // refused.
        if (loadMode == 5) {
            AdLog.log(this, "Loading a new ad directly from the onAdFailedToLoad() callback is not supported. " +
                        "Please implement controlled retry logic to prevent continuous failed ad requests, " +
                        "especially in cases of poor or limited network connectivity.", 6)
            return
        }
        loadMode = mode
        val delay = getTimeout()
        // Intervals over 60000 ms defer the load: e.g. 90000 ms schedules an automatic load after
        // 30000 ms, or without auto reload reports error 11 and logs (90000 - 60000) / 60000 = 0
        // minutes by integer division.
        if (delay > 60000) {
            if (autoReload) {
                val autoLoadDelay = delay - 60000
                if (loaded) return
                AdLog.log(this, "Wait of automatic load ad after $autoLoadDelay ms", 3)
                loadTimer?.cancelTimeout()
                loadTimer = MainThread.scheduleDelayed(autoLoadDelay, AutoLoadTask(WeakReference(this)))
            } else {
                AdLog.log(this, "Load ad will be available in ${(delay - 60000) / 60000} minutes", 3)
                notifyFailed(AdError2(11))
            }
            return
        }
        if (context != null) {
            this.context = context
        }
        AdLog.log(this, "Load ad instance [Mode $mode]", 3)
        scheduleLoad()
    }

    fun scheduleReload() {
        // Delay grows linearly: with the default 6 s, retry 3 waits 6 * 1000 * 3 = 18000 ms;
        // counting from 0, at most 51 reloads are scheduled before retryCount exceeds 50.
        if (retryCount > 50 || loaded) return
        ++retryCount

        val reloadTimeout = MainAdSettings.findAdapter(request.casId)?.getConfig()
                ?.getInt("reload_delay_sec", 6) ?: 6

        val autoLoadDelay = reloadTimeout * 1000 * retryCount
        if (loaded) return
        AdLog.log(this, "Wait of automatic load ad after $autoLoadDelay ms", 3)
        loadTimer?.cancelTimeout()
        loadTimer = MainThread.scheduleDelayed(autoLoadDelay, AutoLoadTask(WeakReference(this)))
    }

    fun notifyFailed(error: AdError2) {
        // Runs the callback on the main thread and logs any exception it throws instead of letting
        // it propagate.
        MainThread.postCallback {
            // Mode 5 marks that the failure callback is running
            loadMode = 5
            try {
                onContentError(error)
            } catch (e: Throwable) {
                AdLog.log(this, "On Ad Failed ${Log.getStackTraceString(e)}", 6)
            }
            // Reset only if the callback left the mode at 5.
            if (loadMode == 5) {
                loadMode = 0
            }
        }
    }

    /** Reports the failed load and dispatches the failure callback */
    final override fun onLoadFailed(request: MediationAdRequest, error: AdError2) {
        AdLog.log(this, "Failed: $error", 5)

        loading = false
        // Error 8 keeps the current ad result; every other error destroys it.
        if (error.code != 8) {
            try {
                (ad as? CoreAd)?.destroy()
            } catch (e: Throwable) {
                AdLog.log(this, "On Destroy ad ${Log.getStackTraceString(e)}", 6)
            }
            ad = null
        }

        loadTimer?.cancelTimeout()
        loadTimer = null

        // Analytics uses the adapter of the failed request's CAS ID and is skipped when no adapter
        // is found.
        val mainAdapter = MainAdSettings.findAdapter(request.getCasId())
        if (mainAdapter != null) {
            mainAdapter.unitManager.analytics.createEvent(1)?.let { event ->
                event.setFormat(this.request.format)
                event.json.name("error_code")
                event.json.intValue(error.code)
                event.json.name("latency")
                event.json.longValue(this.request.getLoadDuration())
                val mode = when (loadMode) {
                    0 -> "M"
                    1 -> "A"
                    2 -> "R"
                    3 -> "I"
                    else -> null
                }
                if (mode != null) {
                    event.json.name("load_mode")
                    event.json.stringValue(mode)
                }
                MainThread.execute(event)
            }
        }

        // A non-zero mode reports the failed loader and loads again with the next one
        val errorMode: Int
        // Errors 2 and 6 drop the loader and move straight to the next one (the Main loader has no
        // next one: its waterfall's error is reported); 1 and 7 also reset the retry count.
        when (error.code) {
            1, 7 -> {
                retryCount = 0
                errorMode = 0
            }
            2, 6 -> {
                // Reads the failing request's unit; the main unit and non-unit requests fall
                // through to errorMode 0.
                val info = (request as? AdUnitRequest)?.loaderInfo
                if (info != null && info !== MainAdSettings.mainUnit) {
                    // Clearing the selection makes the posted requestLoad run selectLoader again.
                    this.request.loaderInfo = null
                    this.request.adapter = null
                    this.request.bidResponse = null

                    val format = this.request.format
                    MainThread.post {
                        // Units labelled Core are removed from selection; others penalize their
                        // network's source in both the bidding and waterfall lists of that format,
                        // unless the source id is 0.
                        if (info.label.startsWith("Core")) {
                            mainAdapter?.unitManager?.excludeUnit(format, info)
                        } else if (mainAdapter != null) {
                            val mediator = mainAdapter.adsByFormat[format.index]
                            if (mediator != null) {
                                val sourceId = info.source.id
                                if (sourceId != 0) {
                                    mediator.applyPenalty(mediator.bidding, sourceId, error)
                                    mediator.applyPenalty(mediator.waterfall, sourceId, error)
                                }
                            }
                        }
                        loadMode = 3
                        requestLoad(format)
                    }
                    return
                }
                errorMode = 0
            }
            8, 9 -> errorMode = 0
            10 -> {
                // Error 10 only drops a loader whose name starts with Core (mode 4).
                errorMode = if (request.getLoaderName().startsWith("Core")) 4 else 0
            }
            else -> {
                // Other errors drop the loader when a bid response was set (mode 8) or the error
                // is a LoadException (mode 16).
                errorMode = when {
                    request.bidResponse != null -> 8
                    error is LoadException -> 16
                    else -> 0
                }
            }
        }

        // If the request is not an AdUnitRequest or has no unit, control falls through to the
        // normal failure report below.
        if (errorMode != 0) {
            (request as? AdUnitRequest)?.loaderInfo?.let { info ->
                val failureTask = LoadFailureTask(errorMode, (request as AdUnitRequest).casId, this.request.format, info, error)
                // Run at once, so the load scheduled below already finds the loader left out.
                failureTask.run()

                this.request.loaderInfo = null
                this.request.adapter = null
                this.request.bidResponse = null
                loadMode = 3
                scheduleLoad()
                return
            }
        }

        // Reached when no loader is dropped: retry automatically if enabled, report the result,
        // then call the subclass.
        if (autoReload) {
            scheduleReload()
        }
        reportError(error)
        notifyFailed(error)
    }

    open fun reportError(error: AdError2?) {
        // The null from onAdLoaded reports success; a non-null error reports the failure.
        request.notifyLoadResult(this, error)
    }
}
