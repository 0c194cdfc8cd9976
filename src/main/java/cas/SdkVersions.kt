package cas

import android.content.Context
import ads.ConsentFlow
import ads.Manager
import ads.ManagerListener
import com.velvovik.internal.mediation.ManagerBuilder
import com.velvovik.internal.impl.AdsSettingsImpl
import com.velvovik.mediation.MediationSettings

/** The SDK's entry: the app builds its manager here and sets its settings. */
object SdkVersions {
    /** Builds the manager of one CAS ID. */
    interface Builder {
        fun build(context: Context): Manager

        fun withCasId(casId: String): Builder

        fun withFlow(flow: ConsentFlow): Builder

        fun withApp(name: String, version: String): Builder

        fun withDemo(demo: Boolean): Builder

        fun withUserId(userId: String): Builder

        fun withListener(listener: ManagerListener): Builder

        fun withExtra(key: String, value: String): Builder
    }

    /** The manager built last. */
    @JvmStatic
    var manager: Manager? = null

    /**
     * The settings and targeting objects are single objects, shared by every manager in the
     * process.
     */
    @JvmStatic
    val settings: MediationSettings = AdsSettingsImpl()

    /** What the app tells the networks about its user. */
    @JvmStatic
    val targeting = TargetingOptions()

    /** Seconds between two interstitial impressions when an ad sets none. */
    @JvmStatic
    var defaultInterval = 0

    /** Seconds a banner is shown before the next one loads, when neither the configuration nor the view sets them. */
    @JvmStatic
    var defaultRefreshSec = 30

    /** Whether a rewarded ad that fails to load tries an interstitial in its place. */
    @JvmStatic
    var defaultExtraFill = true

    @JvmStatic
    fun buildManager(): Builder = ManagerBuilder()

    @JvmStatic
    fun getSdkVersion(): String = "4.0.1"
}
