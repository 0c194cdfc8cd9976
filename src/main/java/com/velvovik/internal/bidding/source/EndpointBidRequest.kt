/*
 * Builds an OpenRTB bid request for one mediation endpoint by overriding the base class's
 * JSON-writing hooks for the impression, native, banner, video, user and app sections. The
 * endpoint URL is resolved once, at construction, by endpointUrl. Each hook writes into a
 * JsonWriter through paired beginScope/endScope calls, so every object or array it opens must be
 * closed in reverse order before it returns. Several hooks call the super version first and then
 * append their own fields to the same scope.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.BidJsonHelper
import com.velvovik.internal.bidding.OpenRtbBidRequest
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.internal.content.AdapterInitializer
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeCallback
import com.velvovik.sdk.AdFormat

/**
 * The resolved URL and the constant 5 go to the base constructor; endpointUrl runs before this
 * class's fields exist, so it may use only its config argument and ServiceLocator.
 */
internal class EndpointBidRequest(
    data: MediationUnitSettings,
    request: AdUnitRequest,
    config: AdapterInitializer
) : OpenRtbBidRequest(data, request, endpointUrl(config), 5) {

    /**
     * Read once from config; when null, both app.id and ext.networkids.appid are left out.
     */
    @JvmField
    val appId: String? = config.appId

    override fun writeNativeImp(
        request: MediationNativeCallback,
        imp: JsonWriter
    ) {
        // Scopes 1 and 2 are arrays, 3 and 5 are objects
        imp.writeName("native")
        imp.beginScope(3, "{")
        imp.writeName("ver")
        imp.writeString("1.2")
        imp.writeName("request")

        // The native request is sent as a string value holding a complete JSON document, not as
        // nested objects.
        imp.writeString(nativeRequestJson)

        imp.writeName("battr")
        imp.beginScope(1, "[")
        // The same fixed battr list is written for every native impression, whatever the request
        // holds.
        for (item in intArrayOf(8, 9, 10, 14)) {
            imp.writeInt(item)
        }
        imp.endScope(1, 2, "]")
        imp.endScope(3, 5, "}")
    }

    override fun notifyLoss(reason: Int, price: Double, code: Int) {
        // Only reason 103 is rewritten, so notifyLoss(103, 1.5, c) reaches the base as
        // notifyLoss(102, 1.5, c); every other reason passes through unchanged.
        val reason = if (reason == 103) 102 else reason
        super.notifyLoss(reason, price, code)
    }

    override fun writeImpression(imp: JsonWriter) {
        // The base writes the common impression fields first; displaymanager and ext are then
        // appended to the same imp object.
        super.writeImpression(imp)
        imp.writeName("displaymanager")
        imp.writeString("bigo.sg")
        // Uses the SDK version of the adapter registered under id 19; when it is null,
        // displaymanagerver is left out entirely.
        AdSourceRegistry.getAdapterById(19).getAdapter(true).getSDKVersion()?.let {
            imp.writeName("displaymanagerver")
            imp.writeString(it)
        }
        imp.writeName("ext")
        imp.beginScope(3, "{")
        // App-open takes precedence over typeCode and always gives adtype 2; otherwise typeCode
        // 1→3, 2→4, 3→12, 4→1, and any other code gives 0.
        val adType = if (request.format.isAppOpen()) {
            2
        } else when (request.format.typeCode()) {
            1 -> 3
            2 -> 4
            3 -> 12
            4 -> 1
            else -> 0
        }
        imp.writeName("adtype")
        imp.writeInt(adType)
        imp.writeName("networkids")
        // networkids is nested inside ext, so the two closing calls below close networkids first
        // and then ext.
        imp.beginScope(3, "{")

        this.appId?.let {
            imp.writeName("appid")
            imp.writeString(it)
        }
        request.placement?.let {
            imp.writeName("placementid")
            imp.writeString(it)
        }
        imp.endScope(3, 5, "}")
        imp.endScope(3, 5, "}")
    }

    override fun writeVideoImp(imp: JsonWriter) {
        // Only typeCode 1 sets instl to 1; every other format writes 0.
        val isInterstitial = request.format.typeCode() == 1
        imp.writeName("instl")
        imp.writeInt(if (isInterstitial) 1 else 0)
        // Passing !landscape hands writeAdSizes the portrait result itself; sizes are written
        // three times: on banner, inside its single format entry, and on video.
        val landscape = !OpenRtbBidRequest.isPortraitOrientation()
        imp.writeName("banner")
        imp.beginScope(3, "{")
        imp.writeName("battr")
        imp.beginScope(1, "[")
        for (item in intArrayOf(1, 2, 5, 8, 9, 14, 17)) {
            imp.writeInt(item)
        }
        imp.endScope(1, 2, "]")
        imp.writeName("btype")
        imp.beginScope(1, "[")
        // btype is written as an empty array.
        imp.endScope(1, 2, "]")
        imp.writeName("pos")
        imp.writeInt(7)
        OpenRtbBidRequest.writeAdSizes(!landscape, imp)
        imp.writeName("format")
        imp.beginScope(1, "[")
        imp.beginScope(3, "{")
        OpenRtbBidRequest.writeAdSizes(!landscape, imp)
        imp.endScope(3, 5, "}")
        imp.endScope(1, 2, "]")
        imp.endScope(3, 5, "}")
        imp.writeName("video")
        imp.beginScope(3, "{")
        imp.writeName("mimes")
        imp.beginScope(1, "[")
        for (mime in arrayOf("video/mp4", "video/3gpp", "video/3gpp2", "video/x-m4v")) {
            imp.writeString(mime)
        }
        imp.endScope(1, 2, "]")
        BidJsonHelper.writeIntPair(imp, "minduration", 5, "maxduration", 60)
        OpenRtbBidRequest.writeAdSizes(!landscape, imp)
        imp.writeName("companiontype")
        imp.beginScope(1, "[")
        imp.writeInt(1)
        imp.endScope(1, 2, "]")
        imp.writeName("battr")
        imp.beginScope(1, "[")
        for (item in intArrayOf(1, 2, 5, 8, 9, 14, 17)) {
            imp.writeInt(item)
        }
        imp.endScope(1, 2, "]")
        BidJsonHelper.writeIntPair(imp, "pos", 7, "placement", 5)
        BidJsonHelper.writeIntPair(imp, "plcmt", 3, "linearity", 1)
        imp.writeName("startdelay")
        imp.writeInt(0)
        imp.writeName("playbackmethod")
        imp.beginScope(1, "[")
        imp.writeInt(1)
        imp.endScope(1, 2, "]")
        // Skip bounds are written only for non-rewarded formats, so rewarded video carries no
        // skipmin or skipafter.
        if (request.format != AdFormat.REWARDED) {
            BidJsonHelper.writeIntPair(imp, "skipmin", 1, "skipafter", 5)
        }
        imp.endScope(3, 5, "}")
    }

    override fun writeUser(user: JsonWriter) {
        super.writeUser(user)
        // buyeruid is written only when the base class holds signal data.
        signalData?.let { data ->
            user.writeName("buyeruid")
            user.writeString(data)
        }
        user.writeName("ext")
        user.beginScope(3, "{")

        // consent is written only under regulation, and it is "1" only when getConsent(33) is
        // exactly true; false and null both give "0". The ext object is written even when it stays
        // empty.
        ServiceLocator.privacy.let { consent ->
            if (consent.isRegulated()) {
                val value = if (consent.getConsent(33) == true)
                    "1" else "0"
                user.writeName("consent")
                user.writeString(value)
            }
        }
        user.endScope(3, 5, "}")
    }

    override fun writeApp(app: JsonWriter) {
        super.writeApp(app)
        // The publisher object is always written, and it is empty when both publisherId and
        // publisherName are null.
        appId?.let {
            app.writeName("id")
            app.writeString(it)
        }
        app.writeName("publisher")
        app.beginScope(3, "{")
        ServiceLocator.appInfo.run {
            publisherId?.let {
                app.writeName("id")
                app.writeString(it)
            }
            publisherName?.let {
                app.writeName("name")
                app.writeString(it)
            }
        }
        app.endScope(3, 5, "}")
    }

    override fun writeBannerImp(request: MediationBannerAdRequest, banner: JsonWriter) {
        // The base banner writer runs twice: once for the top-level banner fields and again inside
        // the first format entry, so its sizes also become format[0].
        super.writeBannerImp(request, banner)
        banner.writeName("format")
        banner.beginScope(1, "[")
        banner.beginScope(3, "{")
        super.writeBannerImp(request, banner)
        banner.endScope(3, 5, "}")

        // Adaptive or inline sizes add two more format entries: a fixed 300x50 and the requested
        // size. For example, an adaptive 360x90 request gives format [base sizes, 300x50, 360x90].
        if (request.getAdSize().isAdaptive() || request.getAdSize().isInline()) {
            banner.beginScope(3, "{")
            banner.writeName("w")
            banner.writeInt(300)
            banner.writeName("h")
            banner.writeInt(50)
            banner.endScope(3, 5, "}")
            banner.beginScope(3, "{")
            banner.writeName("w")
            banner.writeInt(request.getAdSize().getWidth())
            banner.writeName("h")
            banner.writeInt(request.getAdSize().getHeight())
            banner.endScope(3, 5, "}")
        }
        banner.endScope(1, 2, "]")
        banner.writeName("pos")
        banner.writeInt(5)
        banner.writeName("api")
        banner.beginScope(1, "[")
        for (item in intArrayOf(3, 5, 7)) {
            banner.writeInt(item)
        }
        banner.endScope(1, 2, "]")
        banner.writeName("battr")
        banner.beginScope(1, "[")
        for (item in intArrayOf(1, 2, 5, 8, 9, 14, 17)) {
            banner.writeInt(item)
        }
        banner.endScope(1, 2, "]")
    }

    companion object {
        /**
         * Holds eleven assets with ids 1 to 11; writeNativeImp is its only user.
         */
        private const val nativeRequestJson = "{\"native\":{" +
                "\"ver\":\"1.2\"" +
                ",\"context\":1" +
                ",\"privacy\":1" +
                ",\"eventtrackers\":[{\"event\":1,\"methods\":[1,2]}]" +

                // Create sequence of Assets.
                ",\"assets\":[" +

                // 1. Headline
                "{\"id\":1,\"title\":{\"len\":140}}" +
                // 2. Icon
                ",{\"id\":2,\"img\":{\"type\":1,\"hmin\":50,\"wmin\":50}}" +
                // 3. Main Image
                ",{\"id\":3,\"img\":{\"type\":3,\"hmin\":200,\"wmin\":200}}" +
                // 4. Label
                ",{\"id\":4,\"data\":{\"type\":1,\"len\":25}}" +
                // 5. Description
                ",{\"id\":5,\"data\":{\"type\":2,\"len\":140}}" +
                // 6. Score
                ",{\"id\":6,\"data\":{\"type\":3}}" +
                ",{\"id\":7,\"data\":{\"type\":4}}" +
                ",{\"id\":8,\"data\":{\"type\":6}}" +
                ",{\"id\":9,\"data\":{\"type\":11,\"len\":25}}" +
                ",{\"id\":10,\"data\":{\"type\":12,\"len\":25}}" +
                // 11. Video
                ",{\"id\":11,\"video\":{" +
                "\"mimes\":[\"video\\/mp4\"]," +
                "\"minduration\":0,\"maxduration\":60," +
                "\"protocols\":[2,3]" +
                "}}" +

                "]}}"
    }
}

private fun endpointUrl(config: AdapterInitializer): String {
    // A configured endpoint is returned as it stands, with no path appended.
    var url = config.getParameter("endpoint")?.toString()
    if (url != null) return url

    // Regulation overrides country. Otherwise the eight listed codes share one host, and every
    // other code, including a null country, gets the remaining host.
    url = if (ServiceLocator.privacy.isRegulated()) {
        "https://api.gov-static.tech/"
    } else when (ServiceLocator.geoProvider.countryCode) {
        "US", "CO", "BR", "MX", "CA", "CL", "AR", "PE" -> "https://api.img-static.tech/"
        else -> "https://api.gov-img.site/"
    }
    // endpointid replaces the default path and is appended directly, so the host's trailing slash
    // is the only separator between them.
    url += config.getParameter("endpointid")?.toString() ?: "Ad/GetUniAdS2s?id=200117"
    return url
}
