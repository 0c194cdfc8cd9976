package com.velvovik.mediation.api

import com.velvovik.internal.content.AdLoader2
import com.velvovik.internal.content.AdUnitParams
import com.velvovik.internal.content.banner.BannerRequest
import com.velvovik.internal.content.nativead.NativeAdRequest2
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.MediationSettings
import com.velvovik.mediation.core.AdExtras
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.core.BidSelection
import com.velvovik.sdk.AdFormat

/** The mediation as adapters and host SDKs reach it. */
object MediationApi {
    @JvmStatic
    val settings: MediationSettings
        get() = ServiceLocator.settings

    /**
     * The request through which a won [bid] loads its content: a copy of [request] that reports to
     * [callback].
     */
    @JvmStatic
    internal fun createLoadRequest(bid: BidAd, callback: LoadCallback, request: AdLoader2): BidSelection {
        return request.createFormatLoader().also { it.setLoadCallback(callback) }
    }

    @JvmStatic
    fun isDebugMode(): Boolean = ServiceLocator.isDebugMode()

    @JvmStatic
    fun getContextService(): ContextService = ServiceLocator.contextService

    /** The extras of an ad that a host SDK loaded from [sourceId] for the unit [label]. */
    @JvmStatic
    fun createExtras(sourceId: Int, label: String, mediation: String): AdExtras =
        AdUnitParams(null, label, mediation, AdSourceRegistry.getAdapterById(sourceId))

    /**
     * A request of [format] for a host SDK that loads this SDK's ads, in the app that loaded through
     * a core unit last; setSourceId(33) points it at that app's own mediation.
     */
    @JvmStatic
    internal fun createRequest(format: AdFormat): NativeAdRequest2 {
        val casId = MainAdSettings.defaultCasId ?: throw IllegalStateException("No core unit has loaded")
        return if (format.isBannerType() || format == AdFormat.NATIVE) BannerRequest(format, casId)
        else ScreenAdRequest(format, casId)
    }
}
