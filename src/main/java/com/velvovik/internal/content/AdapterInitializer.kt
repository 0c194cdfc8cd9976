/*
 * Drives the initialization of one mediation network adapter and reports the outcome to ad
 * requests waiting on it. withCasId queues a caller's callback and returns this initializer only
 * when a new init should start. prepareInit then applies unit settings, validates the adapter and
 * picks a thread, and startInit calls the adapter's initAds with this object as the callback. The
 * adapter answers through onSuccess or fail/handleError, which move state between 10 (running), 2
 * (succeeded) and 1 (failed), store or clear error, and drain callbacks. Some error codes schedule
 * restoreInitialization, which clears the stored error so later requests can start init again.
 */
package com.velvovik.internal.content

import android.content.ActivityNotFoundException
import android.util.Log
import ads.AdError2
import com.velvovik.internal.ConfigParser
import com.velvovik.internal.WeakHolder
import com.velvovik.internal.main.RemoteConfig
import com.velvovik.sdk.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.internal.mediation.SourceSettings
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.api.AdRequestApi
import com.velvovik.mediation.core.AdapterInit
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.ExtendedAdapter
import com.velvovik.sdk.base.MainThread

internal class AdapterInitializer : SourceSettings(), AdapterInit, Iterable<MediationUnitSettings> {

    /**
     * Requests waiting for the current or next init outcome; null when there are none. Every path
     * that notifies them detaches the list first, so a callback that calls withCasId during
     * notification starts a new list.
     */
    @JvmField var callbacks: ArrayList<AdRequestApi>? = null
    /**
     * Weak, so this initializer does not keep the adapter alive; once it is collected, getAdapter
     * returns null and most methods return early or fail the waiting requests.
     */
    @JvmField val adapterRef = WeakHolder(null)

    /**
     * Clears a stored error, because withCasId fails callers at once while one is set. Only a
     * MainAdAdapter whose error had code 9 is restarted here: at once if the init queue is ready,
     * otherwise when it becomes ready.
     */
    fun restoreInitialization() {
        val lastError = error
        if (lastError != null) {
            error = null
            state = 1

            AdLog.log(this, "Initialization Restored", Log.DEBUG)
            if (getAdapter() is MainAdAdapter && lastError.code == 9) {
                if (ServiceLocator.initQueue.isReady()) {
                    startInit()
                    return
                }
                registerReadyAsync {
                    startInit()
                }
            }
        }
    }

    fun prepareInit() {
        if (getAdapter() == null) {
            val pendingCallbacks = callbacks
            if (pendingCallbacks != null) {
                callbacks = null
                failAllRequests(pendingCallbacks, AdError2(0,
                    "Adapter instance is lost"))
            }
        }
        // From here on state 10 marks an init in progress, so withCasId will not hand this
        // initializer out again until the init ends.
        val adapter = getAdapter() ?: return
        state = 10
        error = null
        if (adapter !is MainAdAdapter) {
            val config = MainAdSettings.findAdapter(casId)?.remoteConfig
            resolveAppId(config, null)
        }
        if (adapter is ExtendedAdapter) {
            // Each unit from iterator() goes to prepareSettings and the first is kept as
            // loaderInfo; a failure for one unit is logged and the rest still run.
            for (loader in this) {
                try {
                    if (loaderInfo == null) loaderInfo = loader
                    adapter.prepareSettings(loader)
                } catch (e: Throwable) {
                    AdLog.log(adapter,
                        "Prepare settings failed ${Log.getStackTraceString(e)}", Log.WARN)
                }
            }
            // A non-empty message from validate, or any exception it throws, ends the attempt with
            // code 10, which handleError never schedules for restore.
            var validateError: String? = null
            try {
                validateError = adapter.validate()
            } catch (e: Throwable) {
                validateError = e.toString()
            }
            if (!validateError.isNullOrEmpty()) {
                handleError(AdError2(10, validateError))
                return
            }
        }

        // Run init on the UI thread or in background depending on in_ui_init
        if (MainThread.isUiThread) {
            // When in_ui_init is 1 init runs on the UI thread, otherwise it is moved off it by
            // posting; the default depends on sourceId.
            if (getParameterInt(PARAM_IN_UI_INIT, getDefaultInUiInit()) == 1) {
                startInit()
            } else {
                MainThread.postToUi(createInitRunnable())
            }
        } else {
            if (getParameterInt(PARAM_IN_UI_INIT, getDefaultInUiInit()) == 1) {
                MainThread.runOnUi(createInitRunnable())
            } else {
                startInit()
            }
        }
    }

    /**
     * An empty appId records a code 10 failure, which also fails the waiting requests.
     */
    override fun resolveAppId(): String? {
        if (appId.isEmpty()) {
            handleError(AdError2(10, "App ID not configured"))
            return null
        }
        return appId
    }

    /**
     * After delay ms on the UI thread, the stored error is cleared through restoreInitialization.
     */
    fun prepareTimeout(delay: Int) {
        MainThread.postToUiDelayed(delay) {
            restoreInitialization()
        }
    }

    /**
     * If the adapter is gone, the error is not stored. Otherwise the error is stored, waiting
     * requests fail, and the code picks a follow-up: 9 restores after 10000 ms, 0 (including
     * LoadException) after 60000 ms, 8 lets an ExtendedAdapter handle the timeout, and other codes
     * stay stored.
     */
    override fun handleError(error: AdError2) {
        super.handleError(error)
        // A NO_ERROR result for sourceId 0 counts as success rather than failure.
        if (error === AdError2.NO_ERROR && sourceId == 0) {
            onSuccess()
            return
        }
        val adapter = getAdapter() ?: return
        state = 1
        this.error = error

        val pendingCallbacks = callbacks
        if (pendingCallbacks != null) {
            callbacks = null
            failAllRequests(pendingCallbacks, error)
        }

        when (error.code) {
            9 -> {
                // Restore init after a short delay
                prepareTimeout(10000)
            }
            8 -> {
                if (adapter is ExtendedAdapter) {
                    try {
                        adapter.handleTimeout()
                    } catch (e: Throwable) {
                        AdLog.log(this,
                            "Timeout error ${Log.getStackTraceString(e)}", Log.ERROR)
                    }
                }
            }
            0 -> {
                // Restore init later
                prepareTimeout(60_000)
            }
            else -> return
        }
    }

    /**
     * Success counts only if the adapter then reports isInitialized; otherwise it becomes a
     * NOT_INITIALIZED failure, which fails the waiting requests instead of readying them.
     */
    override fun onSuccess() {
        val adapter = getAdapter() ?: return
        if (AdLog.isEnabled(this, Log.DEBUG)) {
            AdLog.log(this, "Successes [${getLoadDuration()} ms]", Log.DEBUG)
        }

        cancelTimeout()
        state = 2
        error = null

        if (!adapter.isInitialized()) {
            handleError(AdError2.NOT_INITIALIZED)
            return
        }
        val pendingCallbacks = callbacks ?: return
        callbacks = null

        // Callers get onReady only after the after_init_ms delay: by default 500 ms for network 5,
        // 2500 ms for network 24 in delay mode 1, otherwise immediately.
        val delay = getInitDelay()
        if (delay > 0) {
            MainThread.postToUiDelayed(delay) {
                pendingCallbacks.forEach { it.onReady() }
            }
        } else {
            pendingCallbacks.forEach { it.onReady() }
        }
    }

    /**
     * after_init_ms overrides these defaults; sourceId 24 waits 2500 ms with delayMode 1 and 0 ms
     * otherwise, so onReady then goes out at once.
     */
    private fun getInitDelay(): Int {
        return getParameterInt(PARAM_AFTER_INIT_MS,
            when (sourceId) {
                5 -> 500
                24 -> if (ServiceLocator.delayMode == 1) 2500 else 0
                else -> 0
            })
    }

    private fun registerReadyAsync(callback: Runnable) {
        ServiceLocator.initQueue.whenReady(callback)
    }

    private fun createInitRunnable(): Runnable {
        return Runnable { startInit() }
    }

    /**
     * Same thread choice as the end of prepareInit, without the settings and validation steps;
     * used to retry after an ActivityNotFoundException.
     */
    private fun scheduleInit() {
        if (MainThread.isUiThread) {
            if (getParameterInt(PARAM_IN_UI_INIT, getDefaultInUiInit()) == 1) {
                startInit()
            } else {
                MainThread.postToUi(createInitRunnable())
            }
        } else {
            if (getParameterInt(PARAM_IN_UI_INIT, getDefaultInUiInit()) == 1) {
                MainThread.runOnUi(createInitRunnable())
            } else {
                startInit()
            }
        }
    }

    /**
     * Repeats the lost-adapter check because this can run later, from a posted runnable or the
     * init queue, after the adapter has been collected.
     */
    private fun startInit() {
        if (getAdapter() == null) {
            val pendingCallbacks = callbacks
            if (pendingCallbacks != null) {
                callbacks = null
                failAllRequests(pendingCallbacks, AdError2(0,
                    "Adapter instance is lost"))
            }
        }
        val adapter = getAdapter() ?: return

        state = 10
        loadStartTime = System.currentTimeMillis()

        if (AdLog.isEnabled(this, Log.DEBUG)) {
            AdLog.log(this, "Begin [${adapter.getAdapterVersion()}; "
                    + (if (MainThread.isUiThread) "UI" else "BG")
                    + "; " + appId + "]", Log.DEBUG)
        }

        try {
            adapter.initAds(this)
            // If init is still in progress, schedule the init timeout

            if (state == 10
                && adapter !is MainAdAdapter
                && !label.contains("Core")
            ) {
                // init_timeout is in seconds, so the default 8 gives 8000 ms. Only non-main
                // adapters whose label lacks Core, and whose initAds did not report back
                // synchronously, get this timeout. Any earlier timeout is cancelled first so only
                // one stays posted.
                val timeout = (getParameterInt(PARAM_TIMEOUT, 8) * 1000)
                cancelTimeout()
                MainThread.postToUiDelayed(timeout, this)
            }
        } catch (e: ActivityNotFoundException) {
            // Init is retried through scheduleInit once an Activity is available, or after 1000 ms
            // if ServiceLocator cannot wait for one.
            AdLog.log(this, "Delayed to wait Activity", Log.DEBUG)
            val runnable = Runnable { scheduleInit() }
            if (!ServiceLocator.tryRunAfterActivity(runnable)) {
                MainThread.postToUiDelayed(1000, runnable)
            }
        } catch (e: Throwable) {
            // Missing SDK classes become code 10, which is never restored; any other exception
            // becomes a code 0 LoadException, whose error is cleared after 60000 ms.
            handleError(if (e is NoClassDefFoundError || e is ClassNotFoundException) {
                AdError2(10, "SDK Not Found")
            } else LoadException("Initialize exception", e))
        }
    }

    override fun getAppIdValue(): String = appId

    /**
     * Retries are allowed while ads are enabled and retryCount is 0 to 3.
     */
    override fun canRetry(): Boolean = ServiceLocator.isAdsEnabled() && ServiceLocator.retryCount < 4

    fun getAdapter(): MediationAdapter? {
        return adapterRef.reference?.get() as MediationAdapter?
    }

    override fun getUnitIterable(): Iterable<MediationUnitSettings> = this

    override fun getAppId(): String = appId

    override fun isTesting(): Boolean = ServiceLocator.isTestMode()

    override fun getInt(key: String, fallback: Int): Int = getParameterInt(key, fallback)

    override fun getString(key: String): String? = getParameterString(key)

    override fun getExtras(): Iterable<MediationUnitSettings> = this

    override fun fail(error: AdError2) = handleError(error)

    /** Makes [adapter] the one this initializer initializes, for the network [id]. */
    fun bindAdapter(id: Int, adapter: MediationAdapter) {
        sourceId = id
        adapterRef.reference = WeakReference(adapter)
    }

    /** The bid masks of the formats that this adapter no longer loads in the waterfall. */
    @JvmField var formatMask = 0

    /**
     * Enabling clears the format's bits and disabling sets them; with formatMask 0b0110 and
     * bidMask 0b0010, enabling gives 0b0100.
     */
    fun setEnabled(format: AdFormat, enabled: Boolean) {
        formatMask = if (enabled) formatMask and format.bidMask.inv() else formatMask or format.bidMask
    }

    /** This network's entry of the remote configuration, when it has one. */
    @JvmField var remoteSettings: JSONObject? = null

    /** The main configuration, for the main adapter. */
    @JvmField var mainConfig: Map<String, Any>? = null

    /**
     * Takes this network's settings from [config] as parameters, and the app ID from them or from
     * [unit].
     */
    fun applyRemote(config: RemoteConfig, unit: MediationUnitSettings?) {
        // getOrNull yields null when sourceId has no entry, and then only the app ID is resolved.
        // Otherwise remote keys overwrite existing parameters under the same lock ParameterHolder
        // uses.
        remoteSettings = config.networkConfigs.getOrNull(sourceId)
        remoteSettings?.let { settings ->
            synchronized(lock) {
                val current = parameters ?: HashMap()
                current.putAll(ConfigParser.parse(settings))
                parameters = current
            }
        }
        resolveAppId(config, unit)
    }

    /**
     * mainConfig is checked first with a lowercased key; a missing or null value there falls back
     * to this holder's parameters.
     */
    private fun optValue(key: String): Any? = mainConfig?.get(key.lowercase()) ?: getParameter(key)

    /**
     * Numbers are truncated, and strings must be whole integers: "12" gives 12, but "1.5" gives
     * fallback, where getParameterInt would give 1.
     */
    fun optInt(key: String, fallback: Int): Int = (optValue(key) as? Number)?.toInt()
        ?: optValue(key)?.toString()?.toIntOrNull() ?: fallback

    /**
     * Only the strings "true" and "false" convert. A number is true when nonzero after toInt, so
     * 0.5 is false, and any other type gives null.
     */
    fun optBoolean(key: String): Boolean? = when (val value = optValue(key)) {
        is Boolean -> value
        is Number -> value.toInt() != 0
        is String -> value.toBooleanStrictOrNull()
        else -> null
    }

    fun optString(key: String): String? = optValue(key)?.toString()

    /** Asks the server for a fresh configuration of the main adapter after [delay] ms. */
    fun scheduleUpdate(delay: Int) {
        // Acts only on a MainAdAdapter. It calls initAds directly, so state, loadStartTime and the
        // init timeout stay as they are, unlike in startInit.
        MainThread.postDelayed(delay) {
            (getAdapter() as? MainAdAdapter)?.let {
                it.remoteConfig.applied = false
                it.initAds(this)
            }
        }
    }

    override fun iterator(): Iterator<MediationUnitSettings> {
        val config = MainAdSettings.findAdapter(casId)?.remoteConfig
        // The network of the chosen unit wins over sourceId when choosing units to iterate.
        val unitSourceId = loaderInfo?.source?.id ?: sourceId
        return LoaderIterator(config, unitSourceId)
    }

    /**
     * Returns this only when the caller should start a new init: the adapter exists and is not
     * initialized, no error is stored, and no init is running. A lost adapter, a finished init or
     * a stored error answers callback at once; otherwise callback waits in callbacks, even when
     * null comes back because an init is already running.
     */
    fun withCasId(casId: String, callback: AdRequestApi?): AdapterInitializer? {
        val adapter = getAdapter()
        if (adapter == null) {
            callback?.onFailed(AdError2(0, "Weak adapter lost"))
            return null
        }
        if (adapter.isInitialized()) {
            callback?.onReady()
            return null
        }
        error?.let { error ->
            callback?.onFailed(error)
            return null
        }
        if (callback != null) {
            var callbacks = callbacks
            if (callbacks == null) {
                callbacks = ArrayList()
                this.callbacks = callbacks
            }
            callbacks.add(callback)
        }
        if (state == 10) return null
        this.casId = casId
        return this
    }

    companion object {
        private const val PARAM_TIMEOUT = "init_timeout"
        private const val PARAM_IN_UI_INIT = "in_ui_init"
        private const val PARAM_AFTER_INIT_MS = "after_init_ms"

        private fun AdapterInitializer.getDefaultInUiInit(): Int {
            return when (sourceId) {
                // Networks 4, 10 and 15 default to UI-thread init.
                4, 10, 15 -> 1

                else -> 0
            }
        }

        private fun AdapterInitializer.failAllRequests(
            pendingCallbacks: ArrayList<AdRequestApi>, error: AdError2
        ) {
            for (api in pendingCallbacks) {
                api.onFailed(error)
            }
        }
    }
}
