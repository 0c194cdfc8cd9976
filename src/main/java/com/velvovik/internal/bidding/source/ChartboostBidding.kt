/*
 * Builds an OpenRTB bid request body for one ad source on top of the base request writer. Each
 * override calls the base method first and then appends source-specific fields into the same
 * JsonWriter. Interstitial and rewarded requests get both a banner object and a video object in
 * the impression. Banner requests get a banner object whose base fields are repeated as a single
 * format entry. Endpoint, app id, signature and publisher id come from the adapter configuration,
 * while user, consent and app details are read from ServiceLocator at write time. Every open on
 * the writer is matched by a close with the same first argument, which keeps nesting balanced.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.OpenRtbBidRequest
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.internal.content.AdapterInitializer
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import org.json.JSONException

/**
 * The endpoint comes from the "endpoint" config parameter when it is present, otherwise the
 * built-in default is used.
 */
internal class ChartboostBidding(
    data: MediationUnitSettings,
    request: AdUnitRequest,
    config: AdapterInitializer
) : OpenRtbBidRequest(data, request, (config.getParameter("endpoint") ?: "https://da.chartboost.com/auction/bidding/clearinvest").toString(), 6) {

    private val appId: String? = config.appId

    private val signature: String = (config.getParameter("signature") ?: "").toString()

    private val publisherId: String = (config.getParameter("publisherid") ?: "PUBLISHER_ID_PLACEHOLDER").toString()

    /**
     * Reads ext.impressionid from the current bid's JSON and returns null when there is no bid, no
     * ext object or no such key; non-string values are converted with toString, so a numeric 42
     * becomes "42".
     */
    override fun getCreativeId(): String? {
        val response = currentBid
        val bid = response?.toJson()
        val impressionId = bid?.optJSONObject("ext")?.opt("impressionid")
        return impressionId?.toString()
    }

    /**
     * Left empty so the creative id is always derived from the current bid by getCreativeId rather
     * than stored.
     */
    override fun setCreativeId(creativeId: String) {
        // Ignore
    }

    override fun writeImpression(imp: JsonWriter) {
        super.writeImpression(imp)

        imp.name("displaymanager").stringValue("Chartboost-Android-SDK")

        // The display manager version is taken from the adapter registered under id 3.
        val adapter = AdSourceRegistry.getAdapterById(3).getAdapter(true)
        imp.name("displaymanagerver").stringValue(adapter.getSDKVersion())

        imp.name("clickbrowser").intValue(1)
    }

    override fun writeVideoImp(imp: JsonWriter) {
        imp.name("instl").intValue(1)

        // Orientation is read once and reused for the banner sizes, the video sizes and both
        // companion ads, so they all agree.
        val isPortrait = isPortraitOrientation()
        // Any format other than REWARDED is treated as interstitial, and that label also drives
        // skip, the extra video battr entry and both ext placementtype values.
        val placementType = if (request.format == AdFormat.REWARDED) {
            "rewarded"
        } else {
            "interstitial"
        }

        val banner = imp.name("banner")
        banner.open(3, "{")
        // The top-level banner size follows the current orientation, while the format array below
        // always lists a landscape entry followed by a portrait entry.
        writeAdSizes(isPortrait, banner)
        banner.name("format").open(1, "[")
        banner.open(3, "{")
        writeAdSizes(false, banner) // Landscape
        banner.close(3, 5, "}")
        banner.open(3, "{")
        writeAdSizes(true, banner) // Portrait
        banner.close(3, 5, "}")
        banner.close(1, 2, "]")

        banner.name("topframe").intValue(1)
        writeImpDefaults(7, banner)
        banner.name("battr").open(1, "[")
        banner.intValue(1).intValue(2).intValue(3).intValue(4).intValue(5).intValue(8).intValue(9).intValue(10).intValue(12).intValue(14).intValue(17)
        banner.close(1, 2, "]")
        banner.name("ext").open(3, "{")
        banner.name("placementtype").stringValue(placementType)
        // Raw boolean value
        val playableOnly = banner.name("playableonly")
        // The writer is driven directly here to emit a bare false, and a JSONException is thrown
        // before anything is appended when the writer's nesting stack is empty.
        if (playableOnly.stack.isEmpty()) {
            throw JSONException("Nesting problem")
        }
        // beforeValue must run before the raw append, because the append alone goes straight into
        // builder.
        playableOnly.beforeValue()
        playableOnly.builder.append(false)
        banner.close(3, 5, "}")
        // The first close ends ext and the second ends the banner object opened above.
        banner.close(3, 5, "}")

        val video = imp.name("video")
        video.open(3, "{")

        val mime = arrayOf("video/mp4", "video/3gpp", "video/3gpp2", "video/x-m4v")
        video.name("mimes").open(1, "[")
        mime.forEach { video.stringValue(it) }
        video.close(1, 2, "]")
        video.name("pos").intValue(7)
        video.name("placement").intValue(5)
        video.name("plcmt").intValue(3)
        // Interstitial video is marked skippable with 1 and rewarded video is marked not skippable
        // with 0.
        video.name("skip").intValue(if (placementType == "interstitial") 1 else 0)
        video.name("skipmin").intValue(0)
        video.name("skipafter").intValue(5)
        video.name("minduration").intValue(5)
        video.name("maxduration").intValue(61)
        video.name("maxbitrate").intValue(6000)
        video.name("linearity").intValue(1)
        video.name("boxingallowed").intValue(1)
        video.name("sequence").intValue(1)
        video.name("startdelay").intValue(1)
        video.name("protocols").open(1, "[")
        video.intValue(2).intValue(3).intValue(7).intValue(11).intValue(13).intValue(15).intValue(5).intValue(6).intValue(8).intValue(12).intValue(14).intValue(16)
        video.close(1, 2, "]")
        video.name("api").open(1, "[").intValue(7).close(1, 2, "]")
        video.name("playbackmethod").open(1, "[").intValue(1).close(1, 2, "]")
        video.name("delivery").open(1, "[").intValue(2).close(1, 2, "]")

        video.name("battr").open(1, "[")
        video.intValue(1).intValue(2).intValue(3).intValue(4).intValue(5).intValue(8).intValue(9).intValue(10).intValue(12).intValue(13).intValue(14).intValue(17)
        // Only rewarded requests add 16 to the video battr list.
        if (placementType == "rewarded") {
            video.intValue(16)
        }
        video.close(1, 2, "]")
        writeAdSizes(isPortrait, video)
        video.name("ext").open(3, "{")
        video.name("placementtype").stringValue(placementType)
        video.close(3, 5, "}")
        video.name("companiontype").open(1, "[").intValue(1).intValue(2).close(1, 2, "]")
        video.name("companionad").open(1, "[")
        // Two companion ads with ids "1" and "2" are written with identical settings and the same
        // orientation.
        writeCompanionAd("1", isPortrait, video)
        writeCompanionAd("2", isPortrait, video)
        video.close(1, 2, "]")

        video.close(3, 5, "}")
    }

    /**
     * Adds a source object after the base block lists.
     */
    override fun writeBlockLists(body: JsonWriter) {
        super.writeBlockLists(body)

        val source = body.name("source")
        source.open(3, "{")
        source.name("omidpn").stringValue("Chartboost")
        source.close(3, 5, "}")
    }

    override fun writeUser(user: JsonWriter) {
        super.writeUser(user)

        // signalData is written as buyeruid without a null or blank check.
        user.name("buyeruid").stringValue(signalData)

        val privacy = ServiceLocator.privacy
        // Regulation status gates both the top-level consent string and the ext consent flag.
        val allowSubjectToGDPR = privacy.isRegulated()
        if (allowSubjectToGDPR) {
            val content = ServiceLocator.privacy.consentString
            if (content != null) {
                user.name("consent").stringValue(content)
            }
        }

        val ext = user.name("ext")
        ext.open(3, "{")
        if (allowSubjectToGDPR) {
            // A true result is written as 1 and false as 0; a null result omits the key, which
            // leaves ext as an empty object.
            val purposeOne = privacy.getConsent(33)
            if (purposeOne != null) {
                ext.name("consent").intValue(if (purposeOne) 1 else 0)
            }
        }
        ext.close(3, 5, "}")
    }

    override fun writeApp(app: JsonWriter) {
        super.writeApp(app)

        // The same appId is written as app.id, content.id and ext.appid.
        app.name("id").stringValue(appId)

        val content = app.name("content")
        content.open(3, "{")
        content.name("id").stringValue(appId)
        // cat is only written when categories is non-null, and an empty list still produces an
        // empty array.
        ServiceLocator.appInfo.categories?.let { categories ->
            val cat = content.name("cat")
            cat.open(1, "[")
            categories.forEach {
                cat.stringValue(it)
            }
            cat.close(1, 2, "]")
        }
        content.close(3, 5, "}")

        val publisher = app.name("publisher")
        publisher.open(3, "{")
        publisher.name("id").stringValue(publisherId)
        val appInfo = ServiceLocator.appInfo
        val publisherName = appInfo.publisherName
        if (publisherName != null) {
            publisher.name("name").stringValue(publisherName)
        }
        publisher.close(3, 5, "}")

        val ext = app.name("ext")
        ext.open(3, "{")
        ext.name("appid").stringValue(appId)
        ext.name("appsignature").stringValue(signature)

        // The package name comes from the application context supplied by ServiceLocator.
        val packageName = ServiceLocator.contextService.getContext().applicationContext.packageName
        ext.name("package").stringValue(packageName)

        // The platform label depends only on the installer package; any other installer, including
        // none, gets the second label.
        val platform = if (appInfo.installerPackage == "com.amazon.venezia") {
            "Amazon"
        } else {
            "Google Play"
        }
        ext.name("platform").stringValue(platform)

        ext.close(3, 5, "}")
    }

    override fun writeBannerImp(request: MediationBannerAdRequest, banner: JsonWriter) {
        // The first base call writes the banner's own fields, and the second call, inside the
        // format array, repeats them as the array's only entry.
        super.writeBannerImp(request, banner)

        banner.name("format").open(1, "[")
        banner.open(3, "{")
        super.writeBannerImp(request, banner)
        banner.close(3, 5, "}")
        banner.close(1, 2, "]")
        banner.name("topframe").intValue(1)
        // Banner requests use position 1 in the shared defaults, while the video banner and the
        // companion objects use 7.
        writeImpDefaults(1, banner)
        banner.name("battr").open(1, "[")
        banner.intValue(1).intValue(2).intValue(3).intValue(4).intValue(5).intValue(6).intValue(7).intValue(8).intValue(9).intValue(10).intValue(12).intValue(13).intValue(14).intValue(17)
        banner.close(1, 2, "]")
        banner.name("ext").open(3, "{")
        banner.name("placementtype").stringValue("banner")
        // Raw boolean value
        val playableOnly = banner.name("playableonly")
        if (playableOnly.stack.isEmpty()) {
            throw JSONException("Nesting problem")
        }
        playableOnly.beforeValue()
        playableOnly.builder.append(false)
        banner.close(3, 5, "}")
    }

    /**
     * Writes one companion object into the array that is currently open, with the given id, the
     * shared defaults at position 7, its own battr list and sizes for the given orientation.
     */
    private fun writeCompanionAd(id: String, isPortrait: Boolean, writer: JsonWriter) {
        writer.open(3, "{")
        writer.name("id").stringValue(id)
        writeImpDefaults(7, writer)
        writer.name("battr").open(1, "[").intValue(1).intValue(2).intValue(6).intValue(7).close(1, 2, "]")
        writeAdSizes(isPortrait, writer)
        writer.close(3, 5, "}")
    }

    companion object {

        /**
         * Shared by the video banner, the companion ads and banner requests; pos is the only field
         * that changes between callers, and btype and api are written by looping over their
         * arrays.
         */
        private fun writeImpDefaults(pos: Int, writer: JsonWriter) {
            writer.name("pos").intValue(pos)
            writer.name("vcm").intValue(1)
            writer.name("mimes").open(1, "[").stringValue("image/jpg").stringValue("image/jpeg").stringValue("image/gif")
            .stringValue("image/png").stringValue("text/css").stringValue("text/html").stringValue("text/javascript").stringValue("application/javascript")
            .close(1, 2, "]")
            val bTypes = intArrayOf(4)
            writer.name("btype").open(1, "[")
            for (type in bTypes) {
                writer.intValue(type)
            }
            writer.close(1, 2, "]")
            val apis = intArrayOf(3, 5, 6, 7)
            writer.name("api").open(1, "[")
            for (api in apis) {
                writer.intValue(api)
            }
            writer.close(1, 2, "]")
        }
    }
}
