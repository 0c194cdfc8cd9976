/*
 * Loads a remote ad configuration for one CAS id, applies it, and serves one ad controller per ad
 * format. The constructor starts from a cached or bundled configuration. initAds then either goes
 * straight to onRemoteConfigResult or starts a CASRequest. onRemoteConfigResult sorts out errors,
 * installs the new configuration, notifies the configured services and calls run(). run()
 * early-initialises networks, rebuilds existing format controllers, sets up Tenjin and reports
 * success through setInitError(null, null). The loadAd overloads all go through getFormatAd, which
 * builds controllers lazily. adsByFormat, pendingByFormat (guarded by lock), remoteConfig,
 * lastError and initListeners are the state these steps share.
 */
package com.velvovik.internal.main

import android.content.Context
import android.util.Log

import com.velvovik.internal.CommonUtils
import com.velvovik.internal.ErrorFormat
import com.velvovik.internal.ConfigParser
import com.velvovik.internal.LogUtils
import com.velvovik.internal.content.LoadQueue
import com.velvovik.internal.impl.AdsSettingsImpl
import com.velvovik.internal.impl.MediationManagerImpl
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.internal.mediation.AdUnitsBuilder as AdFormatFactory
import com.velvovik.internal.mediation.LoadController as AdFormatController
import com.velvovik.internal.mediation.MediationUnitSettings as AdUnitConfig
import com.velvovik.internal.mediation.NullAdapter
import com.velvovik.internal.mediation.StubManager as StubMediationManager
import com.velvovik.internal.integration.TestSuiteLauncher
import com.velvovik.internal.services.AppStateService
import com.velvovik.internal.services.CASRequest
import com.velvovik.internal.services.CasIdInfo
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.internal.services.UserSettingsService
import com.velvovik.mediation.core.AdLoadResult as AdHandle
import com.velvovik.mediation.core.MediationAdRequest as AdRequest
import com.velvovik.mediation.core.MediationBannerAdRequest as AdViewRequest
import com.velvovik.mediation.core.AppOpenAdRequest as AppOpenRequest
import com.velvovik.mediation.core.InitRequest as InitializationRequest
import com.velvovik.mediation.core.InterstitialAdRequest as InterstitialRequest
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.MediationNativeCallback as NativeRequest
import com.velvovik.mediation.core.RewardedAdRequest as RewardedRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainThread

import kotlin.reflect.KClass

import org.json.JSONObject

import ads.AdError2 as AdError
import ads.InitError as InitialConfiguration
import ads.ManagerListener as InitializationListener
import ads.Manager as MediationManager

import cas.SdkVersions as CAS

/**
 * run() is the final initialization step. onRemoteConfigResult calls it directly, and the adapter
 * itself is passed to ServiceLocator.isPostponedUntilInit.
 */
internal class MainAdAdapter(context: Context, casId: String) : MediationAdapter(), Runnable {
    @JvmField
    var adsByFormat: Array<AdFormatController?> = arrayOfNulls(7)
    @JvmField
    val loadQueues: Array<LoadQueue?> = arrayOfNulls(7)
    @JvmField
    val pendingByFormat: Array<ArrayList<AdUnitConfig>?> = arrayOfNulls(7)
    @JvmField
    val lock = Any()
    @JvmField
    val unitManager = UnitManager(this)
    @JvmField
    val session = MainSession(this)

    @JvmField
    val settingsHolder = UserSettingsService()
    @JvmField
    val appState = AppStateService()
    @JvmField
    val casInfo = CasIdInfo(casId)
    /**
     * Counts "Connection failed" results in onRemoteConfigResult. While it stays below 3, each
     * such failure only reports NO_CONNECTION.
     */
    @JvmField
    var retryCount = 0
    @JvmField
    var remoteConfig: RemoteConfig
    /**
     * Description of the last reported init failure, or null when there is none. initAds uses it
     * to choose the default request body, and run() clears it and schedules an update.
     */
    @JvmField
    var lastError: String? = null
    @JvmField
    var manager: MediationManagerImpl? = null
    /**
     * When null, setInitError skips posting notifications. The list is dropped only after a
     * notification that carried no error.
     */
    @JvmField
    var initListeners: ArrayList<InitializationListener>? = null

    val casId: String get() = config.casId

    init {
        val dbName = CommonUtils.fileNameFor(casId)
        val appContext = context.applicationContext ?: context
        // Fallback order is cache, then bundled file, then an empty RemoteConfig, so remoteConfig
        // is never null after construction.
        remoteConfig = RemoteConfigLoader.readCache(appContext, dbName)
            ?: RemoteConfigLoader.readBundled(appContext, dbName)
                    ?: RemoteConfig()

        // In test mode the loaded configuration is merged into the test configuration, and the
        // test configuration becomes the active one.
        if (ServiceLocator.isTestMode()) {
            val test = RemoteConfigLoader.testConfig()
            test.merge(remoteConfig)
            remoteConfig = test
        }

        config.casId = casId
        config.loaderInfo = MainAdSettings.mainUnit
        config.bindAdapter(33, this)
    }

    fun getCasInfo() = casInfo

    override fun getSDKVersion(): String = "4.0.1-rc2"
    override fun getAdapterVersion(): String = "4.0.1-rc2"
    override fun getActivityClass(): Class<*> = CAS::class.java

    override fun initAds(request: InitializationRequest) {
        // A runtime simple name different from this literal means the class was renamed in the
        // build. The message blames missing proguard rules; initialization still continues.
        if (MainAdAdapter::class.simpleName != "MainAdAdapter") {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: Failed to find some required classes. Please ensure proguard rules have not been omitted from the build.")
        }

        try {
            // A JSON library without this Android method throws here, for example with a
            // missing-method error. It is caught as Throwable and only logged.
            JSONObject.wrap(JSONObject.NULL)
        } catch (e: Throwable) {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: Detected non-Android core JSON library. " +
                    "Please double-check that none of your third party libraries include custom implementation of " +
                    "org.json.JSONObject." + ErrorFormat.append(e, StringBuilder(": ")))
        }

        // Ids without a dot skip the remote configuration request
        if (request.isTesting() && !config.casId.contains('.')) {
            onRemoteConfigResult(null, null)
            return
        }

        // Once a configuration has been applied, which run() marks, later initAds calls skip the
        // network request.
        if (remoteConfig.applied) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Remote configuration applied from cache")
            }
            onRemoteConfigResult(null, null)
            return
        }

        val context = ServiceLocator.contextService.getContext()
        try {
            val requester = CASRequest(context, this)
            // After an earlier failure, or when building the body throws, the request falls back
            // to the default body.
            if (lastError == null) {
                try {
                    requester.createBody(context)
                } catch (e: Throwable) {
                    Log.println(Log.WARN, "CAS.AI", "$logTag: Failed to create request body" + ": " + Log.getStackTraceString(e))
                    requester.useDefaultBody()
                }
            } else {
                requester.useDefaultBody()
            }
            val adapter = requester.adapter
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "${adapter.logTag}: Update Remote configuration")
            }
            // If constructing or starting the request throws, onRemoteConfigResult(null, null)
            // continues with the current configuration, unless the device is offline.
            requester.task.start()
        } catch (e: Throwable) {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: Failed to create server request" + ErrorFormat.append(e, StringBuilder(": ")))
            onRemoteConfigResult(null, null)
        }
    }

    override fun run() {
        // Returns without applying anything while ServiceLocator postpones this adapter. The
        // second check repeats the test after a pending consent flow is presented, since
        // presenting it can change the answer.
        if (ServiceLocator.isPostponedUntilInit(this)) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: postponed")
            }
            return
        }
        if (ServiceLocator.consentFlowManager.tryPresentPending() && ServiceLocator.isPostponedUntilInit(this)) {
            return
        }

        if (ServiceLocator.isTestMode()) {
            Log.println(Log.ERROR, "CAS.AI", "$logTag: complete ($sdkVersion) in TEST AD MODE '${config.casId}'" +
                    "\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n" +
                    "Make sure you replace these test ad mode to FALSE before publishing your app.\n" +
                    "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!")
        } else {
            Log.println(Log.INFO, "CAS.AI", "$logTag: complete ($sdkVersion) for '${config.casId}' from ${remoteConfig.origin}")
        }

        synchronized(lock) {
            for (i in pendingByFormat.indices) {
                pendingByFormat[i] = null
            }
        }

        // Set before network early init, so any initAds call from here on takes the cached path.
        remoteConfig.applied = true
        // Each non-null entry's index is used as a platform id. Platform 3 is then
        // early-initialised whether or not it has an entry.
        for ((index, networkConfig) in remoteConfig.networkConfigs.withIndex()) {
            if (networkConfig != null) {
                earlyInitNetwork(index, false)
            }
        }
        earlyInitNetwork(3, false)

        AdSourceRegistry.getAdapterById(9).getAdapter(true).onUserPrivacyChanged(ServiceLocator.privacy)

        // The OpenTestSuit property selects a network whose early init is forced with test=true.
        // "cas" instead posts the launcher after 2000 when a manager exists and the launcher has
        // an intent, then yields null so no network is forced.
        val testSuitNetwork = when (ServiceLocator.getProperty("OpenTestSuit")) {
            "admob" -> 0
            "max" -> 5
            "is" -> 14
            "cas" -> {
                manager?.let {
                    val launcher = TestSuiteLauncher(it)
                    if (launcher.intent != null)
                        MainThread.postDelayed(2000, launcher)
                }
                null
            }
            else -> null
        }
        if (testSuitNetwork != null) {
            if (CAS.settings.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag: " + AdSourceRegistry.getAdapterById(testSuitNetwork).name + " Begin early init for Test Suit")
            }
            earlyInitNetwork(testSuitNetwork, true)
        }

        // Recreate format controllers with the updated configuration
        for (index in adsByFormat.indices) {
            // Each existing controller is replaced by one built from the new configuration. The
            // listener reference moves across and the last request is replayed on the new
            // controller. The old controller is detached and all its waterfall and bidding units
            // are destroyed. A null build leaves the slot empty, so getFormatAd tries again later.
            adsByFormat[index] = adsByFormat[index]?.let { oldAd ->
                val format = oldAd.format
                val newAd = AdFormatFactory.buildAdUnits(
                    format, config.casId, remoteConfig, remoteConfig.floorsByFormat[format.index()]
                )?.also {
                    it.listener.reference = oldAd.listener.reference
                    oldAd.request?.let { request -> it.execute(request) }
                }
                oldAd.listener.reference = null
                for (unit in oldAd.waterfall.units + oldAd.bidding.units) {
                    unit.destroy()
                }
                newAd
            }
        }

        for (agent in remoteConfig.units) {
            agent.runtimeState = null
        }
        // Recovering from an earlier failure clears lastError and asks config to schedule an
        // update with 60000.
        if (lastError != null) {
            lastError = null
            config.scheduleUpdate(60000)
        }

        // Tenjin is driven by reflection through its class name. This runs only when an api key,
        // an instance and that class are all present.
        ServiceLocator.tenjin?.let { tenjin ->
            val instance = tenjin.obtainInstance()
            if (tenjin.apiKey != null && instance != null) {
                val tenjinClass = CommonUtils.findClass("com.tenjin.android.TenjinSDK")
                if (tenjinClass != null) {
                    try {
                        val setConsent = config.optBoolean("tenjin_set_consent")
                        // Consent is skipped only when tenjin_set_consent is explicitly false.
                        // optIn is chosen when consentState is not 1 and hasConsent("") is not
                        // false. Otherwise the opt-out list decides: null opts out three default
                        // params, "none" opts in, "all" opts out fully. Any other value is split
                        // on commas, so "imei,advertising_id" opts out two params.
                        if (setConsent != false) {
                            val privacy = ServiceLocator.privacy
                            if (privacy.consentState != 1 && privacy.hasConsent("") != false) {
                                tenjinClass.getMethod("optIn").invoke(instance)
                            } else {
                                val optOutList = config.optString("tenjin_opt_out_list")
                                if (optOutList == null) {
                                    val params = arrayOf("advertising_id", "limit_ad_tracking", "imei")
                                    tenjinClass.getMethod("optOutParams", Array<String>::class.java)
                                        .invoke(tenjin.instance, params)
                                } else if (optOutList == "none") {
                                    tenjinClass.getMethod("optIn").invoke(instance)
                                } else if (optOutList == "all") {
                                    tenjinClass.getMethod("optOut").invoke(instance)
                                } else {
                                    val params = optOutList.split(',')
                                    tenjinClass.getMethod("optOutParams", Array<String>::class.java)
                                        .invoke(tenjin.instance, params.toTypedArray())
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        LogUtils.println("Tenjin Service: Failed to set User consent",
                            ErrorFormat.append(e, StringBuilder(": ")), Log.ERROR, "CAS.AI")
                    }
                    try {
                        // Caching stays on unless tenjin_cache is explicitly false. Each block has
                        // its own catch, so one failure does not skip the other, and finishSetup
                        // always follows.
                        val cache = config.optBoolean("tenjin_cache")
                        val method = tenjinClass.getMethod("setCacheEventSetting", Boolean::class.javaObjectType)
                        method.invoke(instance, cache != false)
                    } catch (e: Throwable) {
                        LogUtils.println("Tenjin Service: Failed to setCacheEventSetting",
                            ErrorFormat.append(e, StringBuilder(": ")), Log.ERROR, "CAS.AI")
                    }
                    tenjin.finishSetup()
                }
            }
        }

        config.onSuccess()

        manager?.let {
            // Autoload needs a loading mode other than 5 plus manager flag bit 2 for interstitial
            // and bit 4 for rewarded. For example, flags 6 with mode 1 enables both.
            val needPreload = CAS.settings.resolveLoadingMode() != 5
            it.interstitial.setAutoloadEnabled(needPreload && (it.flags and 2) == 2)
            it.rewarded.setAutoloadEnabled(needPreload && (it.flags and 4) == 4)
        }
        // A null description clears lastError and notifies listeners of success.
        setInitError(null, null)
    }

    /**
     * Does nothing when the registry yields NullAdapter or no remote settings exist after applying
     * remoteConfig. Init is prepared when test is true or early_init is 1. early_init defaults to
     * 1 only when the network state is 3.
     */
    fun earlyInitNetwork(platform: Int, test: Boolean) {
        val service = AdSourceRegistry.getAdapterById(platform).getAdapter(true)
        if (service === NullAdapter) return
        service.config.applyRemote(remoteConfig, null)

        if (service.config.remoteSettings == null) return
        if (test || service.config.optInt("early_init", if (service.config.state == 3) 1 else 0) == 1) {
            service.config.withCasId(config.casId, null)?.prepareInit()
        }
    }

    override fun loadAd(request: AdViewRequest): AdHandle? = getFormatAd(request, false)

    override fun loadAd(request: InterstitialRequest): AdHandle? = getFormatAd(request, true)

    override fun loadAd(request: RewardedRequest): AdHandle? = getFormatAd(request, true)

    override fun loadAd(request: AppOpenRequest): AdHandle? = getFormatAd(request, true)

    override fun loadAd(request: NativeRequest): AdHandle? = getFormatAd(request, true)

    /**
     * The condition parses as (checkInit && !isInitialized) or index out of range. Banner requests
     * pass false, so they are served before initialization finishes. The error reported is
     * config.error when set, otherwise NOT_INITIALIZED.
     */
    fun getFormatAd(holder: AdRequest, checkInit: Boolean): AdFormatController? {
        if (checkInit && !isInitialized || adsByFormat.size <= holder.format.index()) {
            val error = config.error ?: AdError.NOT_INITIALIZED
            holder.onError(error)
            return null
        }

        // The built controller is cached in its slot. A null build is stored as null, reported
        // with code 10 and returned, and the next call tries to build again.
        val ad = adsByFormat[holder.format.index()] ?: AdFormatFactory.buildAdUnits(
            holder.format, config.casId, remoteConfig, remoteConfig.floorsByFormat[holder.format.index()]
        ).also {
            adsByFormat[holder.format.index()] = it
        }
        if (ad == null) {
            val hint = "CAS Id '${config.casId}' has no configuration for the ${holder.format.label()} " +
                    "Ad format. Please contact our manager."
            holder.onError(AdError(10, hint))
        }
        return ad
    }

    fun disableConfig(format: AdFormat, data: AdUnitConfig) {
        synchronized(lock) {
            // When the format has no pending list, nothing is removed, but the warning is still
            // logged.
            pendingByFormat[format.index()]?.remove(data)
        }
        Log.println(Log.WARN, "CAS.AI", "$logTag: ${data.getIdentifier()} configuration disabled as invalid")
    }

    fun onRemoteConfigResult(newConfig: RemoteConfig?, error: String?) {
        // "Bad internet" always stops with NO_CONNECTION. "Connection failed" stops with
        // NO_CONNECTION on the first two calls. From the third call (retryCount 3), it falls
        // through to the existing configuration if that has units, and otherwise fails with code
        // 0. "Server error" only falls through when units exist. "Not registered ID" and unknown
        // errors stop with code 10.
        if (error != null) {
            when (error) {
                "Bad internet" -> {
                    setInitError(AdError.NO_CONNECTION, "Connection failed")
                    return
                }
                "Connection failed" -> {
                    retryCount++
                    if (retryCount < 3) {
                        setInitError(AdError.NO_CONNECTION, error)
                        return
                    } else if (remoteConfig.units.isEmpty()) {
                        setInitError(AdError(0, error), error)
                        return
                    }
                }
                "Server error" -> if (remoteConfig.units.isEmpty()) {
                    setInitError(AdError(0, error), error)
                    return
                }
                "Not registered ID" -> {
                    Log.println(Log.ERROR, "CAS.AI", "$logTag: CAS ID is not registered in system: ${config.casId}")
                    setInitError(AdError(10, error), error)
                    return
                }
                else -> {
                    setInitError(AdError(10, error), error)
                    return
                }
            }
        }

        // In test mode the new configuration is merged into the current one, keeping the test
        // base; otherwise it replaces it. A null result while offline stops with NO_CONNECTION.
        if (newConfig != null) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: Apply new remote configuration")
            }
            if (ServiceLocator.isTestMode()) {
                remoteConfig.merge(newConfig)
            } else {
                remoteConfig = newConfig
            }
        } else if (!ServiceLocator.connectivity.isConnected) {
            setInitError(AdError.NO_CONNECTION, "Connection failed")
            return
        }

        // rawConfig supplies mainConfig and the paused network list, then is set to null before
        // run().
        val remoteConfigData = remoteConfig.rawConfig
        if (remoteConfigData != null) {
            config.mainConfig = remoteConfigData.optJSONObject("mainConfig")?.let { ConfigParser.parse(it) }
            CommonUtils.optStringArray(remoteConfigData, "pausedNets")?.let {
                AdSourceRegistry.disableAdapters(it.toList(), "Remote config")
            }
        }

        // Only values of 0 or more resize the executor pool; the default of -1 leaves it
        // unchanged.
        config.optInt("io_threads", -1).takeIf { it > -1 }?.let {
            MainThread.executor.corePoolSize = it
        }

        // Every listed service receives onMainConfigured in this order, then Tenjin if it is
        // present.
        val services = arrayOf<MainConfigListener>(
            CAS.settings as AdsSettingsImpl,
            ServiceLocator.contextService,
            settingsHolder,
            ServiceLocator.impressions,
            ServiceLocator.privacy,
            appState,
            casInfo,
            ServiceLocator.consentFlowManager
        )
        for (service in services) {
            service.onMainConfigured(this)
        }
        ServiceLocator.tenjin?.onMainConfigured(this)

        remoteConfig.rawConfig = null
        run()
    }

    /**
     * Any non-null error goes to the initializer on every call, even when the description repeats. A
     * repeated non-null description then stops here, so listeners hear each distinct failure once.
     * A null description always goes on, clearing lastError.
     */
    fun setInitError(error: AdError?, description: String?) {
        error?.let {
            config.handleError(it)
        }
        if (description != null && lastError == description) return
        lastError = description
        if (description != null) {
            if (CAS.settings.debugMode) {
                Log.println(Log.DEBUG, "CAS.AI", "$logTag: $description")
            }
            val flowManager = ServiceLocator.consentFlowManager
            // 11 is also the consentStatus listeners receive whenever lastError is set.
            flowManager.reportStatus(11, flowManager.pendingFlow?.dismissListener)
        }
        if (initListeners == null) return
        // Notify the registered init listeners on the main thread
        MainThread.post {
            val listeners = initListeners
            if (listeners != null) {
                val manager: MediationManager = this.manager ?: StubMediationManager(config.casId)
                val privacy = ServiceLocator.privacy
                // Consent counts as required when consentState is not 1, the flow status is 3 or
                // lower, and the regulation is "ccpa" or privacy reports itself regulated.
                val consentRequired = privacy.consentState != 1 && ServiceLocator.consentFlowManager.status <= 3 &&
                        (privacy.regulation == "ccpa" || privacy.isRegulated())
                val consentStatus = if (lastError != null) 11 else ServiceLocator.consentFlowManager.status
                val initConfig = InitialConfiguration(lastError, manager, remoteConfig.origin, consentRequired, consentStatus)
                for (listener in listeners) {
                    try {
                        listener.onInitialized(initConfig)
                    } catch (e: Throwable) {
                        Log.println(Log.ERROR, "CAS.AI", "$logTag: Init listener" + ErrorFormat.append(e, StringBuilder(": ")))
                    }
                }
                // After an error notification the listeners are kept, so they also hear a later
                // success or a different failure.
                if (initConfig.error == null) {
                    initListeners = null
                }
            }
        }
    }
}
