package com.velvovik.mediation.api

import cas.SdkVersions
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.internal.content.AdUnitParams
import com.velvovik.internal.content.banner.BannerRequest
import com.velvovik.internal.content.nativead.NativeAdRequest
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

    @JvmStatic
    val contextService: ContextService
        get() = ServiceLocator.contextService

    @JvmStatic
    fun isDebugMode(): Boolean = ServiceLocator.isDebugMode()

    /**
     * A request for [format] that a host SDK loads through this mediation, for the CAS ID that
     * loaded through a core unit last, else the app's manager.
     */
    @JvmStatic
    internal fun createRequest(format: AdFormat): NativeAdRequest {
        // When no core unit has loaded and no manager exists, the request gets an empty CAS ID.
        val casId = MainAdSettings.defaultCasId ?: SdkVersions.manager?.managerId ?: ""
        // Native joins the banner formats in a BannerRequest; interstitial, rewarded and app open
        // get a ScreenAdRequest. A new format lands in the screen branch unless added here.
        return if (format.isBannerType() || format == AdFormat.NATIVE) BannerRequest(format, casId)
        else ScreenAdRequest(format, casId)
    }

    /** The extras of an ad that another mediation loaded from [sourceId], under [label]. */
    @JvmStatic
    fun createExtras(sourceId: Int, label: String, mediation: String): AdExtras =
        AdUnitParams(null, label, mediation, AdSourceRegistry.getAdapterById(sourceId))

    /**
     * The request through which a won [bid] loads its content: a copy of [request] that reports to
     * [callback].
     */
    @JvmStatic
    internal fun createLoadRequest(bid: BidAd, callback: LoadCallback, request: AdUnitRequest): BidSelection {
        // The callback is set before the loader is returned, so the bid's content load reports to
        // it from its first event.
        return request.createFormatLoader().also { it.setLoadCallback(callback) }
    }
}
