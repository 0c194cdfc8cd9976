package com.velvovik.internal.mediation

import com.velvovik.internal.CommonUtils
import com.velvovik.internal.content.AdapterInitializer
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.mediation.core.MediationAdapter

/**
 * A source of ads: the network [networkId] whose adapter loads it, under the source [id] that the
 * configuration's units name. The table of networks creates each network's adapter by the name of
 * its class, once.
 */
internal class AdSource(
    @JvmField val networkId: Int,
    @JvmField val id: Int,
    @JvmField val name: String,
    @JvmField val className: String?,
    @JvmField val displayName: String?
) {
    @Volatile
    @JvmField var adapter: MediationAdapter? = null

    val adapterClass: Class<*>? by lazy { className?.let { CommonUtils.findClass(it) } }

    /** The number under which impressions of this source are reported. */
    val code: Int get() = id

    /** The start of the source name of impressions. */
    val prefix: String get() = displayName ?: name

    /** The adapter version this SDK expects. */
    val version: String get() = SDK_VERSION

    /** The adapter's settings, or NullAdapter's when the adapter is not created. */
    val settings: AdapterInitializer get() = getAdapterIfInitialized(false).config

    fun isEnabled(): Boolean = adapter !== NullAdapter

    /**
     * The network's adapter; [create] makes it on the first call. NullAdapter when the network has
     * no adapter class in the app or it was disabled.
     */
    fun getAdapter(create: Boolean): MediationAdapter {
        adapter?.let { return it }
        if (networkId != id) return AdSourceRegistry.getAdapterById(networkId).getAdapter(create)
        if (this === CAS) return MainAdSettings.defaultCasId?.let { MainAdSettings.findAdapter(it) } ?: NullAdapter
        if (!create) return NullAdapter
        synchronized(lock) {
            adapter?.let { return it }
            val created = try {
                adapterClass?.getDeclaredConstructor()?.newInstance() as? MediationAdapter
            } catch (e: Throwable) {
                null
            }
            created?.config?.bindAdapter(id, created)
            return (created ?: NullAdapter).also { adapter = it }
        }
    }

    /** The adapter when it was created; [create] makes it first. */
    fun getAdapterIfInitialized(create: Boolean): MediationAdapter =
        adapter ?: if (create) getAdapter(true) else NullAdapter

    override fun toString(): String = name

    companion object {
        private const val SDK_VERSION = "4.0.1"
        private const val ADAPTERS = "com.velvovik.adapters."

        @JvmField val lock = Any()

        @JvmField val nullSource = AdSource(-1, -1, "None", null, null)

        @JvmField val ADMOB = AdSource(0, 0, "AdMob", ADAPTERS + "AdMobAdapter", null)
        @JvmField val MAX = AdSource(5, 5, "AppLovin", ADAPTERS + "AppLovinAdapter", null)
        @JvmField val ENDLESS = AdSource(13, 13, "Endless", null, null)
        @JvmField val IRONSOURCE = AdSource(14, 14, "IronSource", ADAPTERS + "IronSourceAdapter", null)
        @JvmField val LAST_PAGE = AdSource(13, 31, "LastPage", null, null)
        @JvmField val CAS = AdSource(33, 33, "CAS", null, null)

        /** ironSource's own units (ids 14, 44 and 53) load through its adapter. */
        @JvmField val Direct = IRONSOURCE

        /** Units of ids 29 and 77 load as a custom network. */
        @JvmField val Network = AdSource(32, 29, "Network", null, null)

        /** The source of direct app-open units, which the configuration's path names. */
        @JvmField val info = ADMOB

        /** The known networks by id. */
        @JvmField val adapterArray: Array<AdSource?> = arrayOfNulls<AdSource>(34).also { table ->
            listOf(
                ADMOB, AdSource(1, 1, "Vungle", ADAPTERS + "VungleAdapter", "Liftoff"), AdSource(3, 3, "Chartboost", null, null),
                AdSource(4, 4, "UnityAds", null, null), MAX, AdSource(6, 6, "SuperAwesome", null, null),
                AdSource(7, 7, "StartApp", null, null), AdSource(8, 8, "BigoBid", ADAPTERS + "BigoAdapter", null),
                AdSource(9, 9, "Facebook", null, "Meta"),
                AdSource(10, 10, "InMobi", null, null), AdSource(11, 11, "DTExchange", ADAPTERS + "DTExchangeAdapter", null),
                AdSource(12, 12, "MyTarget", null, null), ENDLESS, IRONSOURCE,
                AdSource(15, 15, "Yandex", null, null), AdSource(16, 16, "HyprMX", null, null),
                AdSource(18, 18, "Smaato", null, null), AdSource(19, 19, "Bigo", ADAPTERS + "BigoAdapter", null),
                AdSource(20, 20, "Ogury", null, null), AdSource(23, 23, "Mintegral", null, null),
                AdSource(24, 24, "Pangle", null, null), AdSource(25, 25, "Yso", ADAPTERS + "YsoNetworkAdapter", null),
                AdSource(28, 28, "PubMatic", null, null), AdSource(29, 29, "Verve", null, null),
                AdSource(30, 30, "GoogleAdManager", null, null), LAST_PAGE, AdSource(32, 32, "Custom", null, null), CAS
            ).forEach { table[it.id] = it }
        }

        /** Every source by id, the known networks and those above 33. */
        @JvmField val adapterList: MutableList<AdSource?> = adapterArray.toMutableList()

        /** Sources of configured units by unit id: the known networks, then the others met. */
        @JvmField val indices: MutableList<AdSource?> = adapterArray.toMutableList()
    }
}
