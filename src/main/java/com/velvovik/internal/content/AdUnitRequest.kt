/*
 * Drives one mediation ad request from adapter lookup to a loaded ad, collected signals or an
 * error. It holds the load and signal callbacks weakly, finds the adapter through loaderInfo,
 * derives a unit ID from format- and source-specific parameter keys, then initializes the adapter;
 * onReady leads through proceed to signal collection when a signal callback is pending, otherwise
 * to load. The work runs on the UI, background or worker thread, chosen from per-source defaults
 * and the "in_ui_signals" and "in_ui_load" config parameters. Results end in onAdLoaded or
 * onSuccess, failures in handleError, and each clears its callback before calling it, except
 * errors with code 8, which keep the load callback. A lost load callback is reported to the
 * per-format LoadQueue through notifyLoadResult.
 */
package com.velvovik.internal.content

import android.content.ActivityNotFoundException
import android.util.Log
import com.velvovik.internal.WeakHolder
import com.velvovik.internal.content.banner.BannerRequest
import com.velvovik.internal.content.nativead.NativeAdRequest
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.internal.http.HttpCallTask
import com.velvovik.internal.http.HttpRequestFactory
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.internal.mediation.NullAdapter
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.AdapterAgent
import com.velvovik.mediation.ExtendedAdapter
import com.velvovik.mediation.api.AdRequestApi
import com.velvovik.mediation.api.LoadCallback
import com.velvovik.mediation.api.SignalCallback
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.AppOpenAdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.BidSelection
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.InterstitialAdRequest
import com.velvovik.mediation.core.LoaderWork
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationNativeCallback
import com.velvovik.mediation.core.RewardedAdRequest
import ads.AdError2
import ads.AdSize
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.AdFormat.MEDIUM_RECTANGLE
import com.velvovik.sdk.AdFormat.NATIVE
import com.velvovik.sdk.base.MainThread
import okhttp3.Request
import java.lang.ref.WeakReference
import org.json.JSONException

/**
 * Subclasses supply prepareRequest. The as...Request methods cast this, so each one only succeeds
 * when the subclass also implements the matching interface.
 */
internal abstract class AdUnitRequest(
    format: AdFormat,
    casId: String
) : AdContentBase(casId),
    MediationAdRequest,
    AdRequestInfo,
    AdRequestApi,
    com.velvovik.mediation.core.BridgeAdRequest,
    BidSelection {

    /**
     * Cached adapter. It is filled by getOrCreateAdapter or setSourceId, or copied into a new
     * loader by createFormatLoader; once set, getOrCreateAdapter returns it without another
     * lookup.
     */
    var adapter: MediationAdapter? = null

    /**
     * Holds only a WeakReference, so the request never keeps its callback alive. A null result
     * from getLoadCallback means the callback was cleared after completion or collected, and every
     * entry point treats that as a lost request.
     */
    @JvmField
    val loadCallbackRef = WeakHolder(null)

    /**
     * While this resolves to a callback, proceed collects signals instead of loading, and
     * handleError reports to this callback instead of the load callback.
     */
    @JvmField
    val signalCallbackRef = WeakHolder(null)

    fun setLoadCallback(value: LoadCallback?) {
        // Null clears the holder instead of wrapping null, so getLoadCallback returns null at
        // once.
        loadCallbackRef.reference = if (value != null) WeakReference(value) else null
    }

    fun setSignalCallback(value: SignalCallback?) {
        signalCallbackRef.reference = if (value != null) WeakReference(value) else null
    }

    fun getLoadCallback(): LoadCallback? {
        // The cast relies on setLoadCallback being the only writer of this holder.
        return loadCallbackRef.reference?.get() as LoadCallback?
    }

    private fun getSignalCallback(): SignalCallback? {
        return signalCallbackRef.reference?.get() as SignalCallback?
    }

    // Requests release nothing when collected.
    final override fun finalize() {}

    /**
     * Uses the callback's own tag if one is reachable; otherwise builds "<format display name> >
     * <adapter tag>", with a placeholder when no adapter is cached yet.
     */
    final override fun getLogTag(): String =
        (getLoadCallback()?.logTag
            ?: "${format.getDisplayName()} > ${adapter?.logTag ?: "(Adapter not set)"}")

    /**
     * createFormatLoader calls this on the new loader, passing this request as the source, before
     * it copies the request's fields across.
     */
    abstract fun prepareRequest(request: AdUnitRequest)

    /**
     * Values from loaderInfo win. A null from loaderInfo, or a missing loaderInfo, falls back to
     * the request's own parameters.
     */
    final override fun getParameter(key: String): Any? {
        loaderInfo?.getParameter(key)?.let {
            return it
        }
        return super.getParameter(key)
    }

    /**
     * An empty value means not resolved yet: resolveUnitId returns true at once when this is set,
     * and onAdLoaded reads an empty value as a destroyed loader.
     */
    final override var unitId: String = ""

    /**
     * applyUnitIdForKey may switch this to NATIVE when a native-specific unit key is found for a
     * non-native format.
     */
    final override var format = format

    /**
     * A non-null bid response skips agent creation in loadWithAdapter and gives revenuePrecision 1
     * instead of 2 in the price fallback of onAdLoaded.
     */
    final override var bidResponse: String? = null
    final override var costPerMille: Double = .0
    /**
     * Read from the "cas_placement" parameter on every access, so it tracks later parameter
     * changes.
     */
    final override val placement: String?
        get() = getParameter("cas_placement")?.toString()

    /**
     * Defaults to allowing every request; subclasses may narrow it.
     */
    open fun isRequestAllowed(request: AdUnitRequest): Boolean = true

    /** Whether the ad is shown in a view; full-screen requests set 0. */
    @JvmField
    var screenVisibility = 1

    /** The adapter is initialized: signals are collected or the ad is loaded. */
    final override fun onReady() = proceed()

    /**
     * Adapter-reported failures take the same path as onError, and from there handleError.
     */
    final override fun onFailed(error: AdError2) = onError(error)

    /** A won bid loads its content through the adapter, with the bid response set. */
    final override fun commit() = initAdapter()

    /**
     * These casts throw ClassCastException when the concrete request does not implement the target
     * interface.
     */
    final override fun asNativeRequest(): MediationNativeCallback {
        return this as MediationNativeCallback
    }

    final override fun asBannerRequest(): MediationBannerAdRequest {
        return this as MediationBannerAdRequest
    }

    final override fun asScreenRequest(): FullScreenAdRequest {
        return this as FullScreenAdRequest
    }

    /**
     * The callback is stored before initAdapter, because every failure inside initAdapter goes
     * through handleError, which reads the callback.
     */
    final override fun startInit(callback: LoadCallback) {
        setLoadCallback(callback)
        initAdapter()
    }

    /**
     * The callback is stored before the adapter lookup, so a missing adapter is reported to this
     * signal callback through handleError. The task stores it again when it runs.
     */
    fun requestSignals(callback: SignalCallback) {
        setSignalCallback(callback)
        val targetAdapter = getOrCreateAdapter() ?: return
        val task = Runnable {
            collectSignalsSafely(this, targetAdapter, callback)
        }

        val config = targetAdapter.config
        // Source 10 collects on the UI thread by default and all others in the background. An
        // "in_ui_signals" value of 1 forces the UI thread; any other value uses the background.
        val uiByDefault = if (config.sourceId == 10) 1 else 0

        if (config.getParameterInt("in_ui_signals", uiByDefault) == 1)
            MainThread.runOnUi(task)
        else MainThread.runOnBackground(task)
    }

    /**
     * Order matters: adapter, unit ID, config for this CAS ID, loaderInfo fill-in, parameter copy,
     * prepareInit. The adapter and unit-ID steps report their own failures through handleError; a
     * null from withCasId returns with no report.
     */
    fun initAdapter() {
        val targetAdapter = getOrCreateAdapter() ?: return
        if (!resolveUnitId(targetAdapter.config)) return
        try {
            val requested = targetAdapter.config.withCasId(casId, this) ?: return
            // Only fills an empty slot, so a loaderInfo the config already holds is kept.
            if (targetAdapter.config.loaderInfo == null) {
                targetAdapter.config.loaderInfo = loaderInfo
            }
            // Parameters are read under the same lock used by onAdLoaded and createFormatLoader,
            // so the map is not read mid-change.
            synchronized(lock) {
                parameters?.forEach { (key, value) ->
                    requested.setParameter(key, value)
                }
            }
            requested.prepareInit()
        } catch (e: Throwable) {
            // Any exception from the config or prepareInit ends as a LoadException through
            // handleError.
            handleError(LoadException("Initialize adapter exception", e))
        }
    }

    /**
     * An already-set unit ID wins. Sources 2, 7, 13, 26, 31 and 33 use the loader name. Others try
     * a source-specific key first, then "id". For example, source 1 tries "PlacementID", then
     * "id"; if neither resolves, the error names "PlacementID". Source 3 has no specific key, so
     * it tries only "id" and the error names "id".
     */
    fun resolveUnitId(config: AdapterInitializer): Boolean {
        if (unitId.length > 0) {
            return true
        }

        val sourceId = config.sourceId
        var idKey: String? = "id"
        if (sourceId == 2
            || sourceId == 7
            || sourceId == 13
            || sourceId == 26
            || sourceId == 31
            || sourceId == 33
        ) {
            idKey = null
        }
        if (idKey == null) {
            unitId = getLoaderName()
            return true
        }
        val prefKey = when (sourceId) {
            5 -> "zoneID"
            1, 4 -> "PlacementID"
            0 -> "AdUnit"
            10 -> "PlacementID"
            else -> null
        }
        if (prefKey != null && applyUnitIdForKey(config, prefKey)) {
            return true
        }
        if (applyUnitIdForKey(config, idKey)) {
            return true
        }

        reportMissingUnitId(prefKey ?: idKey)
        return false
    }

    /**
     * For a non-native format, this first looks for "<format>_<native>_<key>", and for banner
     * types with key "id" also "<format>_<native>id" without the underscore; a hit switches format
     * to NATIVE. Otherwise it reads "<format>_<key>", plus an "mrec" suffix for a medium rectangle
     * when MREC is enabled and "uniq_mrec" resolves to 1.
     */
    fun applyUnitIdForKey(config: AdapterInitializer, key: String): Boolean {
        var unitId = if (format != NATIVE) {
            getParameter(
                "${format.getCodeName()}_${NATIVE.getCodeName()}_$key"
            ) ?: if (format.isBannerType() && key == "id")
                getParameter("${format.getCodeName()}_${NATIVE.getCodeName()}$key")
            else null
        } else null
        if (unitId != null) {
            format = NATIVE
        } else {
            // Check if MREC format is not disabled in the settings and the requested ad format is MEDIUM_RECTANGLE.
            val sub = if (!MainAdSettings.mrecDisabled && format == MEDIUM_RECTANGLE) {
                val defaultUniq = when (config.sourceId) {
                    // These sources default to a separate MREC key; the "uniq_mrec" parameter
                    // overrides the default either way.
                    1, 5, 11, 14, 16, 22, 24, 73, 19, 20 -> 1

                    27, 28, 29 -> 1
                    else -> 0
                }
                if (config.getParameterInt("uniq_mrec", defaultUniq) == 1) "mrec" else ""
            } else ""
            // Create a full ad unit key using the format and the specific sub-key.
            unitId = getParameter("${format.getCodeName()}_$key$sub")
        }
        // An empty unit ID counts as not set: startLoad skips a request without one.
        if (unitId != null && unitId.toString().isNotEmpty()) {
            // Any parameter type is accepted and stored through toString.
            this.unitId = unitId.toString()
            return true
        }
        return false
    }

    /**
     * Loader names containing "Bid" get a bidding-not-supported message. Both cases use code 10,
     * which handleError may rewrite into an "Invalid configuration" message.
     */
    fun reportMissingUnitId(key: String) {
        val adError = if ("Bid" in getLoaderName()) {
            AdError2(
                10,
                "${format.getDisplayName()} Unit for Bidding Ad not supported"
            )
        } else {
            AdError2(
                10,
                "Required ${format.getDisplayName()} Unit Id not set for key '$key'"
            )
        }
        handleError(adError)
    }

    /**
     * Only a real adapter is cached. A missing loaderInfo or a null lookup becomes a
     * LoadException, the NullAdapter object becomes AdError2(7), and both return null so callers
     * stop.
     */
    fun getOrCreateAdapter(): MediationAdapter? {
        val adapter = adapter
        if (adapter != null) return adapter
        val result = loaderInfo?.source?.getAdapter(true)
        return when (result) {
            null -> {
                handleError(LoadException("Not set required info to load ad", Error()))
                null
            }
            NullAdapter -> {
                handleError(AdError2(7))
                null
            }
            else -> {
                this.adapter = result
                result
            }
        }
    }

    /**
     * Fills an empty unit ID from the request. Source id 33 is replaced by the loaderInfo source
     * id when loaderInfo exists, otherwise by the cached adapter's config source id; the early
     * return keeps the adapter from overriding loaderInfo.
     */
    fun applyAdDefaults(ad: CoreAd) {
        if (ad.unitId.length == 0) {
            ad.unitId = unitId
        }
        if (ad.sourceId == 33) {
            val info = loaderInfo
            if (info != null) {
                ad.sourceId = info.source.id
                return
            }
            adapter?.let {
                ad.sourceId = it.config.sourceId
            }
        }
    }

    fun onAdLoaded(ad: CoreAd, request: AdUnitRequest?) {
        // The timeout is cancelled first, so a pending timeout cannot turn this success into an
        // error.
        cancelTimeout()
        applyAdDefaults(ad)
        val callback = getLoadCallback()
        // Without a callback the ad is destroyed and the queue is told the slot is free. An empty
        // unit ID is logged at level 3, otherwise at level 6.
        if (callback == null) {
            var level = 3
            val message: String
            if (unitId == "") {
                message = "The request was successful, but the loader has already been destroyed."
            } else {
                message = "The ad content has been loaded, but the ad instance has been lost. Please make sure that destroy() is called for each created ad instance."
                level = 6
            }
            if (AdLog.isEnabled(this, level)) {
                AdLog.log(this, "${ad.sourceName}: $message", level)
            }
            try {
                ad.destroy()
            } catch (e: Throwable) {
                AdLog.log(this, "On Destroy ad ${Log.getStackTraceString(e)}", 6)
            }
            notifyLoadResult(null, null)
            return
        }
        // removeParameter consumes the bid creative ID, so it is applied at most once, and never
        // over the ad's own value.
        val creativeId = removeParameter("cas_bid_crid") as? String
        if (creativeId != null && ad.creativeId == null) {
            ad.creativeId = creativeId
        }
        synchronized(lock) {
            val params = parameters
            if (params != null && params.isNotEmpty()) {
                ad.extras?.let { extras ->
                    for ((key, value) in params) {
                        extras.setParameter(key, value)
                    }
                }
            }
            val info = loaderInfo
            // Bid ads are left without extras. The parameter map is handed over as a HashMap copy,
            // or null when empty; a source mismatch labels the extras "Lost" and looks the source
            // up by the ad's id.
            if (info != null && ad.extras == null && ad !is BidAd) {
                val current = parameters
                val map = if (current != null && current.isNotEmpty()) HashMap(current) else null
                if (info.source.id == ad.sourceId) {
                    ad.extras = AdUnitParams(map, info.label, "cas", info.source)
                } else {
                    ad.extras = AdUnitParams(map, "Lost", "cas", AdSourceRegistry.getAdapterById(ad.sourceId))
                }
            }
        }
        // Price fallback: only when the ad reports 0 and its precision is nonzero. For example,
        // costPerMille 1.5 with no bid response gives the ad 1.5 and precision 2.
        if (ad.costPerMille == 0.0 && ad.revenuePrecision != 0 && ad !is BidAd) {
            ad.costPerMille = costPerMille
            ad.revenuePrecision = if (bidResponse == null) 2 else 1
        }
        if (AdLog.isEnabled(this, 3)) {
            val duration = getLoadDuration()
            // A negative load duration is logged as "After timeout".
            val time = if (duration < 0L) "After timeout" else "$duration ms"
            val kind = if (ad is BidAd) "Bid " else "Content loaded "
            val price = "\$" + ServiceLocator.priceFormat.format(ad.costPerMille)
            AdLog.log(this, "${ad.sourceName}: $kind$price [$time]", 3)
        }
        // Cleared before the call, so a second result for this request finds no callback and takes
        // the lost-callback path.
        setLoadCallback(null)
        callback.onAdLoaded(request ?: this, ad)
    }

    @Throws(JSONException::class)
    open fun loadWithAdapter(targetAdapter: MediationAdapter): AdLoadResult? {
        if (targetAdapter is ExtendedAdapter) {
            loaderInfo?.let { info ->
                try {
                    val result = if (bidResponse == null) {
                        when (format.intIndex) {
                            // Format indexes 0 and 6 use the request's own banner size; index 5
                            // uses AdSize.DEFAULT.
                            0, 6 -> targetAdapter.createBannerAgent(info, (this as MediationBannerAdRequest).getAdSize())
                            1 -> targetAdapter.createInterstitialAgent(info)
                            2 -> targetAdapter.createRewardedAgent(info)
                            5 -> targetAdapter.createBannerAgent(info, AdSize.DEFAULT)
                            else -> null
                        }
                    } else null
                    if (result != null) {
                        return result
                    }
                } catch (e: NotImplementedError) {
                    // Not supported methods
                } catch (e: Throwable) {
                    AdLog.log(
                        this,
                        "(Obsolete) Create agent failed ${Log.getStackTraceString(e)}",
                        3
                    )
                }
            }
        }
        return when (format.intIndex) {
            1 -> targetAdapter.loadAd(this as InterstitialAdRequest)
            2 -> targetAdapter.loadAd(this as RewardedAdRequest)
            3 -> targetAdapter.loadAd(this as AppOpenAdRequest)
            4 -> targetAdapter.loadAd(this as MediationNativeCallback)

            0, 5, 6 -> targetAdapter.loadAd(this as MediationBannerAdRequest)
            else -> {
                // An unknown format index is reported here, and the null result then reaches
                // setLoadedAd in startLoad.
                failNotImplemented()
                null
            }
        }
    }

    fun failNotImplemented() {
        handleError(AdError2(10, "Format not implemented"))
    }

    fun notifyLoadResult(loader: AdContentLoader?, error: AdError2?) {
        // Does nothing when no adapter pool exists for this CAS ID; otherwise it creates the
        // format's LoadQueue lazily on first use.
        val adapterPool = MainAdSettings.getAdapter(casId) ?: return
        val index = format.intIndex
        var queue = adapterPool.loadQueues[index]
        if (queue == null) {
            queue = LoadQueue()
            adapterPool.loadQueues[index] = queue
        }
        queue.onRequestCompleted(this, error, loader)
    }

    /**
     * Checks in order: live callback, adapter, unit ID, then main-adapter initialization. A loader
     * still waiting for init is restarted in the background, and the thread for the load is chosen
     * last.
     */
    final override fun load() {
        val callback = getLoadCallback()
        if (callback == null) {
            AdLog.log(this, "Callback lost due loading process", 6)
            notifyLoadResult(null, null)
            return
        }
        val targetAdapter = getOrCreateAdapter() ?: return
        if (!resolveUnitId(targetAdapter.config)) return
        if (targetAdapter is MainAdAdapter && callback is AdContentLoader && callback.waitingForInit) {
            AdLog.log(callback, "Restart load process after Main adapter initialized", 2)
            MainThread.runOnBackground(Runnable {
                restartLoad(callback, targetAdapter, this)
            })
            return
        }
        val task = Runnable {
            loadAdSafely(this)
        }
        val config = targetAdapter.config
        // Bit mask of formats that load on the UI thread by default for this source.
        val defaultUiFormats = when (config.sourceId) {
            0 -> if (format != NATIVE) format.getFlag() else 0
            2, 26 -> if (!format.isBannerType()) format.getFlag() else 0
            10 -> format.getFlag()
            28 -> if (format != NATIVE) format.getFlag() else 0
            else -> 0
        }
        val uiFormats = config.getParameterInt("in_ui_load", defaultUiFormats)
        val flag = format.getFlag()
        // All bits of the format flag must be set in the mask; otherwise the load runs on a worker
        // thread.
        if ((uiFormats and flag) == flag)
            MainThread.runOnUi(task)
        else MainThread.runOnWorker(task)
    }

    final override fun proceed() {
        // A pending signal request takes priority over loading.
        val callback = getSignalCallback()
        if (callback != null) {
            requestSignals(callback)
            return
        }
        load()
    }

    fun startLoad(agent: AdapterAgent?) {
        // Returns silently with no callback or queue notice.
        if (unitId.isEmpty()) return
        if (getLoadCallback() == null) {
            AdLog.log(this, "Callback lost due loading process", 6)
            notifyLoadResult(null, null)
            return
        }
        val current = getOrCreateAdapter() ?: return

        if (AdLog.isEnabled(this, 3)) {
            AdLog.log(
                this,
                "Load Ad [$unitId; \$${ServiceLocator.priceFormat.format(costPerMille)}; " +
                        "${if (MainThread.isMainThread()) "UI" else "BG"}; " +
                        "${bidResponse?.take(40)?.replace("\n", "")?.plus("...") ?: ""}]",
                3
            )
        }
        // Set just before the adapter call, so the logged durations measure from here.
        loadStartTime = System.currentTimeMillis()
        val createResult: AdLoadResult?
        if (agent != null) {
            // A supplied agent is used as the result, and loadWithAdapter is skipped.
            createResult = agent
        } else {
            try {
                createResult = loadWithAdapter(current)
            } catch (e: ActivityNotFoundException) {
                handleError(AdError2(0, "Required context (Activity) not found"))
                return
            } catch (e: Throwable) {
                handleError(LoadException("Adapter loader exception", e))
                return
            }
        }
        // The callback receives the result even when it is null.
        getLoadCallback()?.setLoadedAd(this, createResult)
        createResult?.let { result ->
            if (result is CoreAd) {
                applyAdDefaults(result)
            }
            // LoaderWork runs synchronously on the current thread, while a MediationAdLoader is
            // posted to the UI thread.
            if (result is LoaderWork) {
                try {
                    result.execute(this)
                } catch (e: ActivityNotFoundException) {
                    handleError(AdError2(0, "Required context (Activity) not found"))
                    return
                } catch (e: Throwable) {
                    handleError(LoadException("Loader Work exception", e))
                    return
                }
            }
            if (result is MediationAdLoader) {
                MainThread.runOnUi(Runnable {
                    showLoaderUi(this, result)
                })
            }
        }
    }

    /**
     * Cancels the timeout, then clears the callback before calling it, so a later error or timeout
     * cannot reach it again; exceptions from the callback are only logged.
     */
    final override fun onSuccess(signalsData: String) {
        cancelTimeout()
        val callback = getSignalCallback()
        if (callback == null) {
            AdLog.log(this, "Collect signals success but callback is lost", 5)
            return
        }
        setSignalCallback(null)

        if (AdLog.isEnabled(this, 3)) {
            AdLog.log(
                this, "Signals [${getLoadDuration()} ms]: ${signalsData.replace('\n', ' ')}", 3
            )
        }

        try {
            callback.onSuccess(signalsData)
        } catch (e: Throwable) {
            AdLog.log(this, "Signal success ${Log.getStackTraceString(e)}", 6)
        }

    }

    final override fun onError(error: AdError2) {
        handleError(error)
    }

    /**
     * With a pending signal callback, only that callback is told. Otherwise the load callback is
     * told, after the loss URL is consumed. A loss URL still holding the "${AUCTION_LOSS}"
     * placeholder is dropped without a request, and HttpCallTask.run is called directly on the
     * current thread.
     */
    final override fun handleError(error: AdError2) {
        val callback = getSignalCallback()
        if (callback != null) {
            super.handleError(error)
            setSignalCallback(null)
            try {
                callback.onError(error)
            } catch (e: Throwable) {
                AdLog.log(this, "Signal failure ${Log.getStackTraceString(e)}", 6)
            }
            return
        }

        super.handleError(error)
        val loadCallback = getLoadCallback()
        if (loadCallback == null) {
            AdLog.log(this, "Ad load failure after request completed", 6)
            notifyLoadResult(null, null)
            return
        }
        // Code 8 keeps the load callback, so a later result for this request can still be
        // delivered.
        if (error.code != 8) setLoadCallback(null)

        removeParameter("cas_loss_url")?.let { url ->
            val urlString = url.toString()
            if ("\${AUCTION_LOSS}" !in urlString) {
                AdLog.log(this, "Loss notice on load content failed", 2)
                val requestUrl = Request.Builder()
                    .url(urlString)
                val request = HttpRequestFactory.withDefaults(requestUrl)
                HttpCallTask(request, this).run()
            }
        }
        try {
            val loader = loaderInfo
            var fixedError = error
            // Code-10 errors from non-core loaders, that is source not 33 and no "Core" in the
            // label, are reworded to name the source.
            if (loader != null && error.code == 10
                && loader.source.id != 33 && "Core" !in loader.label
            ) {
                fixedError = AdError2(
                    10,
                    "Invalid configuration ${loader.source.name}: ${error.message} Please contact support with CAS ID for assistance."
                )
            }
            loadCallback.onLoadFailed(this, fixedError)
        } catch (e: Throwable) {
            AdLog.log(this, "Load failure ${Log.getStackTraceString(e)}", 6)
        }
    }

    final override fun setSourceId(sourceId: Int) {
        // Source 33 uses the core settings, the pool adapter and the fixed unit ID "Core". The
        // same non-core source returns early and keeps loaderInfo; a different one clears
        // loaderInfo and takes its adapter from the registry.
        if (sourceId == 33) {
            loaderInfo = MainAdSettings.coreSettings
            adapter = MainAdSettings.getAdapter(casId)
            unitId = "Core"
        } else {
            if (adapter?.config?.sourceId == sourceId) return
            loaderInfo = null
            adapter = AdSourceRegistry.getAdapterById(sourceId).getAdapter(true)
        }
    }

    /**
     * Banner types and NATIVE get a BannerRequest, and all others a ScreenAdRequest.
     * prepareRequest runs before the fields are copied, and parameters are assigned under the
     * lock.
     */
    fun createFormatLoader(): NativeAdRequest {
        val loader = when {
            format.isBannerType() || format == NATIVE ->
                BannerRequest(format, casId)
            else -> ScreenAdRequest(format, casId)
        }
        loader.prepareRequest(this)
        loader.unitId = unitId
        loader.loaderInfo = loaderInfo
        loader.adapter = adapter
        loader.bidResponse = bidResponse
        loader.costPerMille = costPerMille
        synchronized(lock) {
            loader.parameters = parameters
        }
        return loader
    }

    private companion object {

        @JvmStatic
        private fun collectSignalsSafely(
            request: AdUnitRequest,
            adapter: MediationAdapter,
            callback: SignalCallback
        ) {
            // The callback is stored again and the start time reset before collecting.
            request.setSignalCallback(callback)
            request.loadStartTime = System.currentTimeMillis()
            if (AdLog.isEnabled(request, 3)) {
                AdLog.log(
                    request, "Collect signals [${request.unitId}; ${
                        if (MainThread.isMainThread()) "UI" else "BG"
                    }]", 3
                )
            }

            try {
                // Generate signal data safely, catching any exceptions to prevent the application from crashing.
                // If SignalCallback is lost, no additional actions are needed.
                adapter.collectSignals(request)

                // The timeout is armed only when collectSignals has not already answered;
                // "signal_timeout" is in seconds, so the default 3 gives 3000 ms.
                if (request.getSignalCallback() != null) {
                    val timeout = adapter.config
                        .getParameterInt("signal_timeout", 3) * 1000
                    request.cancelTimeout()
                    MainThread.scheduleTimeout(timeout, request)
                }
            } catch (e: ActivityNotFoundException) {
                request.handleError(
                    AdError2(0, "Required context (Activity) not found")
                )
            } catch (e: Throwable) {
                request.handleError(
                    LoadException("Collect signals exception", e)
                )
            }
        }

        @JvmStatic
        private fun restartLoad(
            callback: LoadCallback, adapter: MediationAdapter, request: AdUnitRequest
        ) {
            (callback as AdContentLoader).selectLoader(adapter as MainAdAdapter)
            callback.sendLoadEvent(adapter)
            request.setLoadCallback(callback)
            request.initAdapter()
        }

        @JvmStatic
        private fun loadAdSafely(request: AdUnitRequest) {
            // Any throwable from startLoad becomes a LoadException, so errors on the worker or UI
            // thread still reach the callback.
            try {
                request.startLoad(null)
            } catch (e: Throwable) {
                request.handleError(LoadException("Load source ad failed", e))
            }
        }

        @JvmStatic
        private fun showLoaderUi(request: AdUnitRequest, loader: AdLoadResult) {
            try {
                // A request whose unit ID was never resolved is skipped here without an error.
                if (request.unitId.length > 0) {
                    (loader as MediationAdLoader).load(request)
                }
            } catch (e: ActivityNotFoundException) {
                request.handleError(
                    AdError2(0, "Required context (Activity) not found")
                )
            } catch (e: Throwable) {
                request.handleError(
                    LoadException("Loader UI exception", e)
                )
            }
        }
    }
}
