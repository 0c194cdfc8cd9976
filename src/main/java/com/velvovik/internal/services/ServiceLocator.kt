package com.velvovik.internal.services

import android.content.Context
import android.os.SystemClock
import android.util.Log
import cas.SdkVersions
import com.velvovik.internal.CommonUtils
import com.velvovik.internal.consent.ConsentFlowManager
import com.velvovik.internal.impl.AdsSettingsImpl
import com.velvovik.internal.http.RetryInterceptor
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.LogTagProvider
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/** The SDK's shared services and state. */
internal object ServiceLocator : LogTagProvider {
    override fun getLogTag(): String = "Service"

    /** 4 when the SDK runs outside the app's main process. */
    @JvmField var initStatus = 0
    @JvmField val extras = HashMap<String, String>()
    @JvmField val appInfo = AppInfo()
    @JvmField val contextService = AppStateService()
    @JvmField val connectivity = ConnectivityService()
    @JvmField val retryQueue = RetryQueue()
    @JvmField val initQueue = InitQueue()
    @JvmField val impressions = ImpressionService()
    @JvmField val privacy = PrivacyService()
    @JvmField val screenHistory = ScreenHistory()
    @JvmField val consentFlowManager = ConsentFlowManager()
    /**
     * US symbols keep '.' as the decimal point on any device locale: 1.5 becomes "1.500".
     */
    @JvmField val priceFormat = DecimalFormat("0.000", DecimalFormatSymbols(Locale.US))
    @JvmField var delayMode = 0
    @JvmField var retryCount = 0
    @JvmField var loadInterval = 0
    @JvmField var minInterval = 0
    @JvmField var launchCount = 0
    @JvmField var startupMicros = 0L
    @JvmField val isSingleTaskSupported = true
    @JvmField val geoProvider = GeoProvider()
    @JvmField val networkInfo = NetworkInfo()
    @JvmField val session = UserSession()
    /** The number of impressions since the SDK started, counted by ImpressionService. */
    @JvmField var impDepth = 0
    @JvmField val consentSettings = ConsentSettings()
    @JvmField val consentUi = ConsentUi()
    @JvmField val imageLoader = ImageLoader()
    @JvmField val clickHandler = ClickHandler()
    /** Lets the initialization go on: releases the init queue held while consent is presented. */
    @JvmField val watchdogTask = Runnable { initQueue.release() }
    /** Bit 1: a consent launch comes from ActivityLaunch and goes straight to a platform. */
    @JvmField var flags = 0

    val settings: AdsSettingsImpl
        get() = SdkVersions.settings as AdsSettingsImpl

    val logger: LogTagProvider
        get() = this

    val debugUnit: LogTagProvider
        get() = this

    /** Present only when the app bundles the Tenjin SDK. */
    val tenjin: TenjinService? by lazy {
        // Null when the Tenjin class is not in the app; the lazy delegate looks only once.
        CommonUtils.findClass(TenjinService.CLASS_NAME)?.let { TenjinService() }
    }

    val httpClient: OkHttpClient by lazy {
        // Built on first use and shared by every request of the SDK.
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(RetryInterceptor())
            .build()
    }

    private var testMode = false

    fun attachContext(context: Context) {
        // Only the attach of a new application counts, so the launch is counted once per process.
        if (contextService.attach(context)) {
            // Microseconds since boot, deep sleep included.
            startupMicros = SystemClock.elapsedRealtimeNanos() / 1000
            connectivity.attach(context)
            contextService.getApplication()?.let { session.attach(it) }
            val prefs = context.applicationContext.getSharedPreferences("cas_state", Context.MODE_PRIVATE)
            // The stored count plus this launch: 0 stored gives 1; apply writes asynchronously.
            launchCount = prefs.getInt("launches", 0) + 1
            prefs.edit().putInt("launches", launchCount).apply()
        }
    }

    fun setDemoMode(enabled: Boolean) {
        testMode = enabled
    }

    fun isTestMode(): Boolean = testMode

    fun isDebugMode(): Boolean = settings.debugMode

    /**
     * Ads are enabled in every status but 4.
     */
    fun isAdsEnabled(): Boolean = initStatus != 4

    /**
     * Null when the app has not set this extra.
     */
    fun getProperty(key: String): String? = extras[key]

    fun getLoadInterval(): Int = loadInterval

    /**
     * A new store on every call; getContext throws before attach.
     */
    fun getRequestStore(): RequestStore = RequestStore(contextService.getContext())

    /** True when [task] must wait for the init queue; it then runs once the queue is ready. */
    fun isPostponedUntilInit(task: Runnable): Boolean {
        // If the queue is released between these two checks, whenReady posts the task at once, and
        // true is still returned.
        if (initQueue.isReady()) return false
        initQueue.whenReady(task)
        return true
    }

    fun isPostponed(task: Runnable): Boolean = isPostponedUntilInit(task)

    /** Runs [task] when an activity is next resumed; false when there is no app to watch. */
    fun tryRunAfterActivity(task: Runnable): Boolean = contextService.runAfterActivity(task)

    /** True when nothing waits for the consent flow: the init queue is not held. */
    fun isConsentHandled(): Boolean = initQueue.isReady()

    /** A consent call made off the main thread, which is moved there. */
    fun onBackgroundCall(source: String) = AdLog.log(this, "$source called off the main thread", Log.DEBUG)

    fun reportError(error: Throwable, thread: String) {
        AdLog.log(this, "Unhandled error on $thread thread: " + Log.getStackTraceString(error), Log.ERROR)
    }

}
