/*
 * Builds an OpenRTB bid request for another ad source on the same base writer, with each override
 * calling the base method first and then appending fields. Interstitial and rewarded requests get
 * a video object followed by a banner object, both sized by screen orientation. Banner requests
 * get an api list and an ext banner type. The SDK version used in the impression and source fields
 * is looked up in the adapter list with a fallback source. Optional values such as app id,
 * publisher data, signal and consent are written only when present, and the bid markup is the raw
 * response body.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.BidJsonHelper
import com.velvovik.internal.bidding.OpenRtbBidRequest
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.internal.content.AdapterInitializer
import com.velvovik.internal.mediation.AdSource
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat

/**
 * The endpoint comes from the "endpoint" config parameter when it is present, otherwise the
 * built-in default is used.
 */
internal class DisplayIoBidding(
    data: MediationUnitSettings,
    request: AdUnitRequest,
    config: AdapterInitializer
) : OpenRtbBidRequest(
    data, request,
    (config.getParameter("endpoint") ?: "https://2529.display.io/ortb").toString(),
    5
) {

    private val appId: String? = config.appId

    /**
     * The response body is returned unchanged as the markup, and the bid argument is not used.
     */
    override fun parseBidMarkup(bid: BidResponse, body: String) = body

    override fun writeImpression(imp: JsonWriter) {
        super.writeImpression(imp)

        imp.name("displaymanager").stringValue("display.io SDK")

        // A missing entry at index 73 falls back to AdSource.nullSource instead of failing;
        // displaymanagerver is skipped when no version is reported.
        val adapter = (AdSource.adapterList.getOrNull(73) ?: AdSource.nullSource).getAdapter(true)
        adapter.getSDKVersion()?.let { sdkVer ->
            imp.name("displaymanagerver").stringValue(sdkVer)
        }
        imp.name("clickbrowser").intValue(0)
    }

    override fun writeVideoImp(imp: JsonWriter) {
        val isPortrait = isPortraitOrientation()
        imp.name("instl").intValue(1)
        // Every field up to the matching close is written directly on imp and lands inside the
        // video object.
        imp.name("video").open(3, "{")
        imp.name("api").open(1, "[")
        val api = intArrayOf(7)
        for (apiVal in api) imp.intValue(apiVal)
        imp.close(1, 2, "]")
        imp.name("mimes").open(1, "[")
        val mime = arrayOf("video/mp4")
        for (mimeVal in mime) imp.stringValue(mimeVal)
        imp.close(1, 2, "]")
        imp.name("companiontype").open(1, "[")
        val companionTypes = intArrayOf(1)
        for (companionType in companionTypes) imp.intValue(companionType)
        imp.close(1, 2, "]")
        BidJsonHelper.writeIntPairs(imp, "pos", 7, "placement", 5)
        imp.name("plcmt").intValue(3)
        // Portrait passes 360 for w and 640 for h, and landscape swaps the two.
        if (isPortrait) {
            BidJsonHelper.writeIntPairs(imp, "w", 360, "h", 640)
        } else {
            BidJsonHelper.writeIntPairs(imp, "w", 640, "h", 360)
        }
        val format = request.format
        // Any format other than REWARDED is labeled interstitial and gets rewarded 0.
        val isRewarded = format == AdFormat.REWARDED
        imp.name("ext").open(3, "{")
        if (isRewarded) {
            imp.name("videotype").stringValue("rewarded")
            imp.name("rewarded").intValue(1)
        } else {
            imp.name("videotype").stringValue("interstitial")
            imp.name("rewarded").intValue(0)
        }
        imp.close(3, 5, "}")
        // The first close ends ext and the second ends video, so banner opens next at the same
        // level.
        imp.close(3, 5, "}")
        imp.name("banner").open(3, "{")
        imp.name("api").open(1, "[")
        val bannerAPIs = intArrayOf(5, 6, 7)
        for (apiVal in bannerAPIs) imp.intValue(apiVal)
        imp.close(1, 2, "]")
        // The banner uses 320 by 480 in portrait and 480 by 320 in landscape, and its ext always
        // says interstitial.
        if (isPortrait) {
            BidJsonHelper.writeIntPairs(imp, "w", 320, "h", 480)
        } else {
            BidJsonHelper.writeIntPairs(imp, "w", 480, "h", 320)
        }
        imp.name("pos").intValue(7)
        imp.name("ext").open(3, "{")
        imp.name("bannertype").stringValue("interstitial")
        imp.close(3, 5, "}")
        imp.close(3, 5, "}")
    }

    override fun writeBlockLists(body: JsonWriter) {
        super.writeBlockLists(body)
        // source and its ext are opened together and closed together below, so omidpn and omidpv
        // sit inside source.ext.
        body.name("source").open(3, "{")
        body.name("ext").open(3, "{")

        body.name("omidpn").stringValue("Displayio")
        // Same lookup and fallback as in writeImpression, and omidpv is left out when no version
        // is reported.
        val adapter = (AdSource.adapterList.getOrNull(73) ?: AdSource.nullSource).getAdapter(true)
        adapter.getSDKVersion()?.let { sdkVer ->
            body.name("omidpv").stringValue(sdkVer)
        }
        body.close(3, 5, "}")
        body.close(3, 5, "}")

        // A top-level ext carrying placementType is added only for rewarded requests.
        if (request.format == AdFormat.REWARDED) {
            body.name("ext").open(3, "{")
            body.name("placementType").stringValue("rewarded")
            body.close(3, 5, "}")
        }
    }

    override fun writeUser(user: JsonWriter) {
        super.writeUser(user)

        val signal = signalData
        // buyeruid is skipped when the signal is null, empty or whitespace only.
        if (!signal.isNullOrBlank()) {
            user.name("buyeruid").stringValue(signal)
        }

        // The consent string is written whenever it is non-null, with no regulation check.
        val content = ServiceLocator.privacy.consentString
        if (content != null) {
            user.name("consent").stringValue(content)
        }
    }

    override fun writeApp(app: JsonWriter) {
        super.writeApp(app)
        appId?.let { app.name("id").stringValue(it) }
        // Each publisher field is skipped when its value is null; with no publisher id and no
        // name, publisher is written as an empty object.
        app.name("publisher").open(3, "{")
        val info = ServiceLocator.appInfo
        info.publisherId?.let { app.name("id").stringValue(it) }
        info.publisherName?.let { app.name("name").stringValue(it) }
        app.close(3, 5, "}")
    }

    override fun writeBannerImp(request: MediationBannerAdRequest, banner: JsonWriter) {
        super.writeBannerImp(request, banner)
        banner.name("api").open(1, "[")
        val api = intArrayOf(5, 6, 7)
        for (element in api) banner.intValue(element)
        banner.close(1, 2, "]")

        banner.name("ext").open(3, "{")
        // Size type 2 maps to "infeed" and every other value maps to "banner".
        val bannerType = if (request.getSizeType() == 2) {
            "infeed"
        } else {
            "banner"
        }
        banner.name("bannertype").stringValue(bannerType)
        banner.close(3, 5, "}")
    }
}
