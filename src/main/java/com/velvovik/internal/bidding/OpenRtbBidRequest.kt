/*
 * Builds the JSON body and HTTP request for an OpenRTB bid from SDK state read through
 * ServiceLocator. buildRequestBody writes the top-level envelope in a fixed order and hands each
 * section to an open hook for impression, app, user, regs ext and block lists. Subclasses can
 * therefore tailor the content without touching the envelope. buildRequestBody opens the object or
 * array each hook fills and closes it afterwards, so a hook writes only fields. createRequest adds
 * a protocol version header built from openRtbVersion.
 */
package com.velvovik.internal.bidding

import android.os.Build
import android.util.Log
import com.velvovik.internal.JsonWriter
import com.velvovik.internal.content.AdUnitRequest as AdLoader
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeCallback as MediationNativeAdRequest
import com.velvovik.sdk.AdFormat
import cas.SdkVersions
import okhttp3.Request as HttpRequest
import java.util.Calendar
import java.util.Locale

internal abstract class OpenRtbBidRequest(
    data: MediationUnitSettings,
    request: AdLoader,
    endpoint: String,
    @JvmField val openRtbVersion: Int
) : BaseBidRequest(data, request, endpoint) {
    companion object {
        @JvmStatic
        fun isPortraitOrientation(): Boolean {
            val res = ServiceLocator.contextService.getContext().resources
            val displayMetrics = res.displayMetrics
            // A square screen, where width equals height, counts as not portrait.
            return displayMetrics.widthPixels < displayMetrics.heightPixels
        }

        @JvmStatic
        fun writeAdSizes(isPortrait: Boolean, body: JsonWriter) {
            val appInfo = ServiceLocator.appInfo
            // Device types 1 and 4 get 320 by 480 and all others 768 by 1024; landscape swaps the
            // pair, so type 1 in landscape writes w=480 and h=320.
            val iab = when (appInfo.deviceType) {
                1, 4 -> 320 to 480
                else -> 768 to 1024
            }
            if (isPortrait) {
                body.writeIntFields("w", iab.first, "h", iab.second)
            } else {
                body.writeIntFields("w", iab.second, "h", iab.first)
            }
        }
    }

    open fun writeNativeImp(
        request: MediationNativeAdRequest,
        imp: JsonWriter
    ) {
        imp.name("native")
        imp.beginBlock(3, "{")
        imp.name("request")
        // The native request is written as one escaped string value, not a nested object, and its
        // assets are fixed whatever the request argument holds.
        imp.value("{\"native\":{\"ver\":\"1.2\",\"context\":1,\"privacy\":1,\"eventtrackers\":[{\"event\":1,\"methods\":[1,2]}],\"assets\":[{\"id\":1,\"title\":{\"len\":140}},{\"id\":2,\"img\":{\"type\":1,\"hmin\":50,\"wmin\":50}},{\"id\":3,\"img\":{\"type\":3,\"hmin\":200,\"wmin\":200}},{\"id\":4,\"data\":{\"type\":1,\"len\":25}},{\"id\":5,\"data\":{\"type\":2,\"len\":140}},{\"id\":6,\"data\":{\"type\":3}},{\"id\":7,\"data\":{\"type\":4}},{\"id\":8,\"data\":{\"type\":6}},{\"id\":9,\"data\":{\"type\":11,\"len\":25}},{\"id\":10,\"data\":{\"type\":12,\"len\":25}},{\"id\":11,\"video\":{\"mimes\":[\"video\\/mp4\"],\"minduration\":0,\"maxduration\":60,\"protocols\":[2,3]}}]}}")
        imp.name("ver")
        imp.value("1.2")
        imp.endBlock(3, 5, "}")
    }

    /**
     * Fields go out in this order: id, at, tmax, cur, optional test, imp, app, user, regs, device,
     * then the block lists; the writer's accumulated text is returned.
     */
    final override fun buildRequestBody() = JsonWriter().apply {
        beginBlock(3, "{")
        name("id")
        value(auctionId)
        name("at").value(1)
        name("tmax").value(4000)
        name("cur")
        beginBlock(1, "[")
        value("USD")
        endBlock(1, 2, "]")

        // test is written only in test mode and left out otherwise.
        if (ServiceLocator.isTestMode()) {
            name("test").value(1)
        }

        // imp always holds exactly one impression object, filled by writeImpression.
        name("imp")
        beginBlock(1, "[")
        beginBlock(3, "{")
        writeImpression(this)
        endBlock(3, 5, "}")
        endBlock(1, 2, "]")

        name("app").apply {
            beginBlock(3, "{")
            writeApp(this)
            endBlock(3, 5, "}")
        }

        name("user").apply {
            beginBlock(3, "{")
            writeUser(this)
            endBlock(3, 5, "}")
        }

        val consent = ServiceLocator.privacy
        val privacy = ServiceLocator.privacy

        name("regs").apply {
            beginBlock(3, "{")
            val coppa = consent.coppa
            // coppa is written only when known; a null value leaves the field out rather than
            // writing 0.
            if (coppa != null) {
                val isCOPPA = if (coppa) 1 else 0
                name("coppa")
                value(isCOPPA)
            }

            val isGDPR = if (consent.isRegulated()) 1 else 0
            name("gdpr")
            value(isGDPR)

            // gpp_sid is written only with a gpp string and at least one section id; section ids
            // without a string are dropped.
            val privacyString = privacy.gppString
            if (privacyString != null) {
                name("gpp")
                value(privacyString)

                val sids = privacy.gppSectionIds
                if (!sids.isNullOrEmpty()) {
                    name("gpp_sid")
                    beginBlock(1, "[")
                    for (sid in sids) {
                        value(sid)
                    }
                    endBlock(1, 2, "]")
                }
            }

            val privacyUsString = consent.usPrivacyString
            if (privacyUsString != null) {
                name("us_privacy")
                value(privacyUsString)
            }

            // gdpr and us_privacy are repeated inside regs.ext as well as at regs level;
            // writeRegsExt can append more fields before ext closes.
            name("ext")
            beginBlock(3, "{")
            name("gdpr")
            value(isGDPR)
            if (privacyUsString != null) {
                name("us_privacy")
                value(privacyUsString)
            }
            writeRegsExt(this)
            endBlock(3, 5, "}")

            endBlock(3, 5, "}")
        }

        name("device").apply {
            beginBlock(3, "{")

            // device.geo gets the same geoProvider output as user.geo.
            name("geo").apply {
                beginBlock(3, "{")
                ServiceLocator.geoProvider.writeTo(this)
                endBlock(3, 5, "}")
            }

            val appInfo = ServiceLocator.appInfo

            name("ua")
            value(appInfo.userAgent)

            name("dnt").value(0)
            // lmt is 0 only when trackingStatus equals 3; any other status writes 1.
            val lmt = if (appInfo.trackingStatus == 3) 0 else 1
            name("lmt").value(lmt)
            name("js").value(1)

            appInfo.ip?.let {
                name("ip").value(it)
            }
            appInfo
                .ipv6?.let {
                    name("ipv6").value(it)
                }

            // The advertising id is never sent while COPPA is true. Otherwise the first character
            // of the US privacy string decides: '1' allows it, '0' forbids it, and a missing or
            // other character allows it only when isRegulated is false. For example, "1YNN" sends
            // ifa even when regulated, while a null string when regulated does not.
            if (consent.getCoppa() != true) {
                val usPrivacyAllows = when (privacy.usPrivacyString?.getOrNull(0)) {
                    '1' -> true
                    '0' -> false
                    else -> null
                }
                val allowDeviceID = usPrivacyAllows == true
                        || (usPrivacyAllows == null && !consent.isRegulated())

                if (allowDeviceID) {
                    appInfo.advertisingId?.let {
                        name("ifa").value(it)
                    }
                }
            }

            name("devicetype").value(appInfo.deviceType)
            name("make").value(Build.MANUFACTURER)
            name("model").value(Build.MODEL)
            name("os").value("Android")
            name("osv").value(Build.VERSION.RELEASE)
            name("language").value(Locale.getDefault().language)

            name("carrier").value(appInfo.carrier)
            appInfo.mccmnc?.let {
                name("mccmnc").value(it)
            }

            val connectionType = ServiceLocator.networkInfo.getConnectionType()
            name("connectiontype").value(connectionType)

            name("hwv").value(Build.DEVICE) // Hardware version
            val res = ServiceLocator.contextService.getContext().resources
            val displayMetrics = res.displayMetrics
            name("w").value(displayMetrics.widthPixels)
            name("h").value(displayMetrics.heightPixels)
            name("pxratio").value(displayMetrics.density) // Physical pixels per density-independent pixel
            name("ppi").value(displayMetrics.densityDpi) // Device Dots Per Inch
            name("ext").apply {
                beginBlock(3, "{")
                // The app set id is written twice, as ifv and appsetid, with its scope; without it
                // the ext object stays empty.
                appInfo.appSetId?.let { appsetid ->
                    name("ifv").value(appsetid)
                    name("appsetid").value(appsetid)
                    name("appsetidscope").value(appInfo.appSetIdScope)
                }
                endBlock(3, 5, "}")
            }

            endBlock(3, 5, "}")
        }

        writeBlockLists(this)
        endBlock(3, 5, "}")
    }.builder.toString()

    override fun createRequest(url: String): HttpRequest.Builder {
        return super.createRequest(url)
            .addHeader("X-OpenRTB-Version", "2.$openRtbVersion")
    }

    open fun writeImpression(imp: JsonWriter) {
        val id = auctionId
        if (id != null) {
            imp.name("id").value(id)
        }
        val tagid = request.unitId
        if (tagid != null) {
            imp.name("tagid").value(tagid)
        }

        val bidFloor = getBidFloor()
        imp.name("bidfloor").value(bidFloor)
        imp.name("bidfloorcur").value("USD")
        // secure comes from appInfo, and exp is a fixed 14400.
        imp.writeIntFields("secure", ServiceLocator.appInfo.secure, "exp", 14400)

        // rwdd is 1 only for AdFormat.REWARDED; the format checks below choose instl and the
        // creative object.
        val isRewarded = if (request.format === AdFormat.REWARDED) 1 else 0
        imp.name("rwdd").value(isRewarded)

        // Banner and native formats cast request to their request types, so for these formats the
        // loader must be of that type or the cast throws. Every other format falls to video, which
        // sets instl to 1.
        if (request.format.isBanner()) {
            imp.name("instl").value(0)
            imp.name("banner").apply {
                beginBlock(3, "{")
                writeBannerImp(request as MediationBannerAdRequest, this)
                endBlock(3, 5, "}")
            }
        } else if (request.format == AdFormat.NATIVE) {
            imp.name("instl").value(0)
            writeNativeImp(request as MediationNativeAdRequest, imp)
        } else {
            writeVideoImp(imp)
        }
    }

    open fun writeVideoImp(imp: JsonWriter) {
        imp.name("instl").value(1)
        // minduration 5 and maxduration 61 bound the accepted video length in seconds.
        val minDuration = 5
        imp.name("video").apply {
            beginBlock(3, "{")

            val mimes = arrayOf(
                "video/mp4",
                "video/3gpp"
            )
            name("mimes").apply {
                beginBlock(1, "[")
                for (i in 0 until mimes.size) {
                    value(mimes[i])
                }
                endBlock(1, 2, "]")
            }

            writeIntFields(
                "pos", 7,
                "placement", 5
            )

            writeIntFields(
                "plcmt", 3,
                "minduration", minDuration
            )

            writeIntFields(
                "maxduration", 61,
                "linearity", 1
            )

            // Rewarded video is unskippable unless COPPA is true; interstitials, and rewarded ads
            // under COPPA, get skip 1 with skipafter.
            if (request.format == AdFormat.REWARDED && ServiceLocator.privacy.getCoppa() != true) {
                name("skip").value(0)
            } else {
                // Whether the impression is allowed to be skipped or not
                writeIntFields(
                    "skip", 1,
                    // Time in seconds when the skip function becomes available
                    "skipafter", 5
                )
            }

            endBlock(3, 5, "}")
        }
    }

    open fun writeBannerImp(request: MediationBannerAdRequest, banner: JsonWriter) {
        // Size types 0, 1 and 2 map to 320x50, 728x90 and 300x250; any other type writes the ad
        // size's own width and height.
        when (request.getSizeType()) {
            0 -> banner.writeIntFields("w", 320, "h", 50)
            1 -> banner.writeIntFields("w", 728, "h", 90)
            2 -> banner.writeIntFields("w", 300, "h", 250)
            else -> {
                val width = request.getAdSize().getWidth()
                banner.name("w").value(width)

                val height = request.getAdSize().getHeight()
                banner.name("h").value(height)
            }
        }
    }

    /**
     * Empty by default; it is called inside regs.ext after the gdpr and us_privacy fields.
     */
    open fun writeRegsExt(regsExt: JsonWriter) {}

    /**
     * Each list is written only when non-null; an empty list gives an empty array.
     */
    open fun writeBlockLists(body: JsonWriter) {
        val appInfo = ServiceLocator.appInfo
        appInfo.blockedCategories?.let {
            body.name("bcat")
            body.beginBlock(1, "[")
            for (bcat in it) {
                body.value(bcat)
            }
            body.endBlock(1, 2, "]")
        }
        appInfo.blockedAdvertisers?.let {
            body.name("badv")
            body.beginBlock(1, "[")
            for (badv in it) {
                body.value(badv)
            }
            body.endBlock(1, 2, "]")
        }
        appInfo.blockedApps?.let {
            body.name("bapp")
            body.beginBlock(1, "[")
            for (bapp in it) {
                body.value(bapp)
            }
            body.endBlock(1, 2, "]")
        }
    }

    open fun writeUser(user: JsonWriter) {
        ServiceLocator.appInfo.getUserId()?.let {
            user.name("id").value(it)
        }
        user.name("geo").apply {
            beginBlock(3, "{")
            ServiceLocator.geoProvider.writeTo(this)
            endBlock(3, 5, "}")
        }
        val profile = SdkVersions.targeting
        // Gender 1 writes "M" and 2 writes "F"; any other value omits the field.
        if (profile.gender == 1) {
            user.name("gender").value("M")
        } else if (profile.gender == 2) {
            user.name("gender").value("F")
        }
        // yob is the current year minus age, so age 30 gives the current year minus 30. Ages of 0
        // or below skip it, and a failure is logged without stopping the body.
        if (profile.age > 0) {
            try {
                val year = Calendar.getInstance().get(Calendar.YEAR)
                user.name("yob").value(year - profile.age)
            } catch (e: Throwable) {
                AdLog.log(
                    this, "Calculate User year"
                            + " of birth failed ${Log.getStackTraceString(e)}",
                    Log.ERROR
                )
            }
        }
    }

    open fun writeApp(app: JsonWriter) {
        // The bundle is the application package name read from the context.
        val bundleId =
            ServiceLocator.contextService.getContext().applicationContext.packageName
        app.name("bundle").value(bundleId)
        val appInfo = ServiceLocator.appInfo
        appInfo.storeUrl?.let {
            app.name("storeurl").value(it)
        }
        // privacypolicy is always 1.
        app.name("privacypolicy").value(1)
        appInfo.appName?.let {
            app.name("name").value(it)
        }
        app.name("ver").value(appInfo.appVersion)
        // Keywords are joined into one string with joinToString's default ", " separator.
        SdkVersions.targeting.keywords?.let {
            app.name("keywords").value(it.joinToString())
        }
        appInfo.categories?.let {
            app.name("cat")
            app.beginBlock(1, "[")
            for (cat in it) {
                app.value(cat)
            }
            app.endBlock(1, 2, "]")
        }
    }
}
