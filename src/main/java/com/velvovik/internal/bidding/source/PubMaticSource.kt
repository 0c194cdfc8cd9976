/*
 * Builds PubMatic OpenWrap bid requests in OpenRTB form by overriding the section writers of
 * OpenRtbBidRequest, each of which appends fields to a streaming JsonWriter it is given. Every
 * object or array an override opens with begin is closed with the matching end before it returns,
 * so writing can continue with sibling fields. Overrides that call super first keep the base
 * fields and add PubMatic extensions after them. The profile and publisher ids are resolved once
 * at construction and reused by writeBlockLists and writeApp. Bid markup is returned untouched.
 */
package com.velvovik.internal.bidding.source

import android.os.SystemClock
import com.velvovik.internal.bidding.BidJsonHelper
import com.velvovik.internal.bidding.OpenRtbBidRequest
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.internal.content.AdapterInitializer
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.internal.JsonWriter
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationNativeCallback
import com.velvovik.sdk.AdFormat

/**
 * An "endpoint" parameter in the adapter config replaces the default OpenWrap URL. The rest of the
 * constructor data goes straight to OpenRtbBidRequest.
 */
internal class PubMaticSource(
    data: MediationUnitSettings,
    request: AdUnitRequest,
    config: AdapterInitializer
) : OpenRtbBidRequest(
    data, request,
    config.getParameter("endpoint")?.toString()
        ?: "https://ow.pubmatic.com/openrtb/2.5", 5
) {

    /**
     * Takes the first non-zero id from three sources, in order: the request parameter named after
     * the format label plus "_profileid", then the request's "profileid", then the config's
     * "profileid". For example, if the format key is absent, request profileid is 0 and config
     * profileid is 1234, the result is 1234. If every source is 0 it stays 0, and writeBlockLists
     * still sends that 0.
     */
    val profileId = request.getParameterInt(request.format.label() + "_profileid", 0)
        .takeIf { it != 0 }
        ?: request.getParameterInt("profileid", 0)
            .takeIf { it != 0 }
        ?: config.getParameterInt("profileid", 0).takeIf { it != 0 } ?: 0

    val publisherId = config.appId

    /**
     * The native object carries its own ver and api list. The full native request is built in a
     * separate JsonWriter and embedded under "request" as one escaped string, because OpenRTB
     * native carries that markup as a string field rather than as nested JSON.
     */
    override fun writeNativeImp(request: MediationNativeCallback, imp: JsonWriter) {
        with(imp.name("native")) {
            begin(3, "{")
            name("ver").stringValue("1.2")
            name("api")
            begin(1, "[")
            intValue(7)
            end(1, 2, "]")
            val native = JsonWriter()
            with(native) {
                begin(3, "{")
                name("ver").stringValue("1.2")

                // Each asset has a distinct id from 0 to 7 and is marked not required, so a bid
                // may leave any of them out; response assets are matched back to these ids.
                name("assets")
                begin(1, "[")

                begin(3, "{")
                name("id").intValue(0)
                name("required").intValue(0)
                with(name("data")) {
                    begin(3, "{")
                    name("type").intValue(12) // CTA text
                    end(3, 5, "}")
                }
                end(3, 5, "}")

                begin(3, "{")
                name("id").intValue(1)
                name("required").intValue(0)
                with(name("data")) {
                    begin(3, "{")
                    name("type").intValue(1) // SponsoredBy
                    end(3, 5, "}")
                }
                end(3, 5, "}")

                begin(3, "{")
                name("id").intValue(2)
                name("required").intValue(0)
                with(name("data")) {
                    begin(3, "{")
                    name("type").intValue(2) // Desc
                    end(3, 5, "}")
                }
                end(3, 5, "}")

                begin(3, "{")
                name("id").intValue(3)
                name("required").intValue(0)
                with(name("data")) {
                    begin(3, "{")
                    name("type").intValue(3) // RatingStar
                    end(3, 5, "}")
                }
                end(3, 5, "}")

                begin(3, "{")
                name("id").intValue(4)
                name("required").intValue(0)
                with(name("data")) {
                    begin(3, "{")
                    name("type").intValue(6) // Price
                    end(3, 5, "}")
                }
                end(3, 5, "}")

                begin(3, "{")
                name("id").intValue(5)
                name("required").intValue(0)
                with(name("title")) {
                    begin(3, "{")
                    name("len").intValue(25)
                    end(3, 5, "}")
                }
                end(3, 5, "}")

                begin(3, "{")
                name("id").intValue(6)
                name("required").intValue(0)
                // The icon asks for at least 50 by 50 pixels and the main image below asks for at
                // least 284 by 144, both in the same three image types.
                with(name("img")) {
                    begin(3, "{")
                    name("type").intValue(1) // Icon
                    name("wmin").intValue(50)
                    name("hmin").intValue(50)

                    name("mimes")
                    begin(1, "[")
                    stringValue("image/jpg")
                    stringValue("image/jpeg")
                    stringValue("image/png")
                    end(1, 2, "]")

                    end(3, 5, "}")
                }
                end(3, 5, "}")

                begin(3, "{")
                name("id").intValue(7)
                name("required").intValue(0)
                with(name("img")) {
                    begin(3, "{")
                    name("type").intValue(3) // Image
                    name("wmin").intValue(284)
                    name("hmin").intValue(144)

                    name("mimes")
                    begin(1, "[")
                    stringValue("image/jpg")
                    stringValue("image/jpeg")
                    stringValue("image/png")
                    end(1, 2, "]")

                    end(3, 5, "}")
                }
                end(3, 5, "}")

                end(1, 2, "]")

                // One impression tracker is requested, and it accepts both of the tracking methods
                // named in the inline comments.
                name("eventtrackers")
                begin(1, "[")
                begin(3, "{")
                name("event").intValue(1) // Impression
                name("methods")
                begin(1, "[")
                intValue(1) // Img tracking
                intValue(2) // js tracking
                end(1, 2, "]")
                end(3, 5, "}")
                end(1, 2, "]")
                name("privacy").intValue(1)

                end(3, 5, "}")
            }
            // The nested writer's text is read only after its outer object has been closed, so the
            // embedded string is a complete JSON document.
            val bodyNative = native.builder.toString()
            if (bodyNative != null) {
                name("request")
                stringValue(bodyNative)
            }
            end(3, 5, "}")
        }
    }

    /**
     * The response body is used as the ad markup unchanged, and the bid argument is ignored.
     */
    override fun parseBidMarkup(bid: BidResponse, body: String): String {
        return body
    }

    /**
     * Base impression fields are written first and PubMatic fields are appended to the same imp
     * object. The display manager version is added only when the SDK version of adapter 28 is
     * non-null.
     */
    override fun writeImpression(imp: JsonWriter) {
        super.writeImpression(imp)
        imp.name("clickbrowser").intValue(1)
        imp.name("displaymanager").stringValue("PubMatic_OpenWrap_SDK")
        AdSourceRegistry.getAdapterById(28)
            .getAdapter(true)
            .getSDKVersion()?.let {
                imp.name("displaymanagerver").stringValue(it)
            }
        // The ext object is always written. It can be empty when placement is null and the format
        // gets no owsdk block.
        imp.name("ext") // ImpressionExt
        imp.begin(3, "{")
        request.placement?.let {
            imp.name("gpid").stringValue(it)
        }
        // The owsdk block is written only for formats that are neither ad views nor native. For
        // example, an interstitial gets ctaoverlay 1 with no reward, and a rewarded format gets
        // both.
        if (!request.format.isAdView() && request.format !== AdFormat.NATIVE) {
            imp.name("owsdk")
            imp.begin(3, "{")
            imp.name("ctaoverlay").intValue(1)
            imp.end(3, 5, "}")
            if (request.format === AdFormat.REWARDED) {
                imp.name("reward").intValue(1)
            }
        }
        imp.end(3, 5, "}")
        // Medium rectangle impressions also offer a 300 by 250 video object with a matching 300 by
        // 250 companion, so the same impression accepts video bids too.
        if (request.format === AdFormat.MEDIUM_RECTANGLE) {
            with(imp.name("video")) {
                begin(3, "{")
                BidJsonHelper.writeEnumAttribute(this, "w", 300, "h", 250)
                name("protocols")
                begin(1, "[")
                intValue(2)
                intValue(3)
                intValue(5)
                intValue(6)
                intValue(7)
                intValue(8)
                intValue(11)
                intValue(12)
                intValue(13)
                intValue(14)
                end(1, 2, "]")
                name("mimes")
                begin(1, "[")
                stringValue("video/3gpp")
                stringValue("video/mp4")
                stringValue("video/webm")
                end(1, 2, "]")
                BidJsonHelper.writeEnumAttribute(this, "linearity", 1, "boxingallowed", 1)
                name("delivery")
                begin(1, "[")
                intValue(2)
                end(1, 2, "]")
                name("companiontype")
                begin(1, "[")
                intValue(1)
                intValue(2)
                intValue(3)
                end(1, 2, "]")
                BidJsonHelper.writeEnumAttribute(this, "placement", 2, "plcmt", 4)
                BidJsonHelper.writeEnumAttribute(this, "minbitrate", 250, "maxbitrate", 5000)
                BidJsonHelper.writeEnumAttribute(this, "playbackend", 1, "startdelay", 0)
                name("api")
                begin(1, "[")
                intValue(7)
                end(1, 2, "]")
                name("companionad")
                begin(1, "[")
                begin(3, "{")
                name("format")
                begin(1, "[")
                begin(3, "{")
                name("w").intValue(300)
                name("h").intValue(250)
                end(3, 5, "}")
                end(1, 2, "]")
                name("vcm").intValue(1)
                end(3, 5, "}")
                end(1, 2, "]")
                end(3, 5, "}")
            }
        }
    }

    /**
     * Marks the impression as interstitial. Only the INTERSTITIAL format also gets a banner
     * alongside the video; other formats that reach here send video only. Orientation is read
     * once, so the banner, video and companion sizes all share the same portrait or landscape
     * choice.
     */
    override fun writeVideoImp(imp: JsonWriter) {
        imp.name("instl").intValue(1)
        val portrait = OpenRtbBidRequest.isPortraitOrientation()
        if (request.format == AdFormat.INTERSTITIAL) {
            with(imp.name("banner")) {
                begin(3, "{")
                name("pos").intValue(7)
                name("format")
                begin(1, "[")
                begin(3, "{")
                OpenRtbBidRequest.writeAdSizes(portrait, this)
                end(3, 5, "}")
                end(1, 2, "]")
                name("api")
                begin(1, "[")
                intValue(5)
                intValue(6)
                intValue(7)
                end(1, 2, "]")
                end(3, 5, "}")
            }
        }
        with(imp.name("video")) {
            begin(3, "{")
            OpenRtbBidRequest.writeAdSizes(portrait, this)
            name("pos").intValue(7)
            name("protocols")
            begin(1, "[")
            intValue(2)
            intValue(3)
            intValue(5)
            intValue(6)
            intValue(7)
            intValue(8)
            intValue(11)
            intValue(12)
            intValue(13)
            intValue(14)
            end(1, 2, "]")
            name("mimes")
            begin(1, "[")
            stringValue("video/3gpp")
            stringValue("video/mp4")
            stringValue("video/webm")
            end(1, 2, "]")
            BidJsonHelper.writeEnumAttribute(this, "linearity", 1, "boxingallowed", 1)
            name("delivery")
            begin(1, "[")
            intValue(2)
            end(1, 2, "]")
            name("companiontype")
            begin(1, "[")
            intValue(1)
            intValue(2)
            intValue(3)
            end(1, 2, "]")
            // These placement and plcmt values differ from the medium rectangle video in
            // writeImpression, which sends 2 and 4.
            BidJsonHelper.writeEnumAttribute(this, "placement", 5, "plcmt", 3)
            BidJsonHelper.writeEnumAttribute(this, "minbitrate", 250, "maxbitrate", 5000)
            BidJsonHelper.writeEnumAttribute(this, "playbackend", 1, "startdelay", 0)
            name("api")
            begin(1, "[")
            intValue(7)
            end(1, 2, "]")
            name("companionad")
            begin(1, "[")
            begin(3, "{")
            name("pos").intValue(7)
            name("format")
            begin(1, "[")
            begin(3, "{")
            OpenRtbBidRequest.writeAdSizes(portrait, this)
            end(3, 5, "}")
            end(1, 2, "]")
            name("vcm").intValue(1)
            name("api")
            begin(1, "[")
            intValue(5)
            intValue(6)
            end(1, 2, "]")
            end(3, 5, "}")
            end(1, 2, "]")
            end(3, 5, "}")
        }
    }

    /**
     * After the base block lists, this adds source.ext naming the OMID partner, with its version
     * only when known. It then adds the request-level ext.wrapper carrying profileId and
     * clientconfig 1.
     */
    override fun writeBlockLists(body: JsonWriter) {
        super.writeBlockLists(body)
        with(body.name("source")) {
            begin(3, "{")
            name("ext")
            begin(3, "{")
            name("omidpn").stringValue("Pubmatic")
            AdSourceRegistry.getAdapterById(28)
                .getAdapter(true)
                .getSDKVersion()?.let {
                    name("omidpv").stringValue(it)
                }
            end(3, 5, "}")
            end(3, 5, "}")
        }
        with(body.name("ext")) {
            begin(3, "{")
            with(name("wrapper")) {
                begin(3, "{")
                BidJsonHelper.writeEnumAttribute(this, "profileid", profileId, "clientconfig", 1)
                end(3, 5, "}")
            }
            end(3, 5, "}")
        }
    }

    override fun writeUser(user: JsonWriter) {
        super.writeUser(user)
        with(user.name("ext")) {
            begin(3, "{")
            name("impdepth").intValue(ServiceLocator.impDepth)
            // Session length in milliseconds is the stored total plus the time since startTime,
            // counted only when startTime is non-zero, and it is sent in whole seconds. For
            // example, a totalDuration of 30000 and a start 15500 ms ago give 45500, which is sent
            // as 45. With no session the value is 0.
            var session = 0L
            ServiceLocator.session?.also {
                session += it.totalDuration // Offset in milliseconds
                session += it.startTime.takeIf { it != 0L }?.let {
                    SystemClock.elapsedRealtime() - it
                } ?: 0L // Duration in milliseconds
            }
            name("sessionduration").longValue(session / 1000)
            val consent = ServiceLocator.privacy
            // Only regulated users get a consent field. The consent string is preferred; without
            // it the value falls back to the adapter 28 consent flag, where both false and null
            // give "0".
            if (consent.isRegulated()) {
                name("consent").stringValue(
                    ServiceLocator.privacy.consentString
                        ?: if (consent.getConsent(28) == true) "1" else "0"
                )
            }
            end(3, 5, "}")
        }
    }

    /**
     * The publisher object is always written after the base app fields. It gets an id only when
     * publisherId is non-null, so it can be an empty object.
     */
    override fun writeApp(app: JsonWriter) {
        super.writeApp(app)
        with(app.name("publisher")) {
            begin(3, "{")
            publisherId?.let {
                name("id").stringValue(it)
            }
            end(3, 5, "}")
        }
    }

    /**
     * Whatever the base banner writer emits is wrapped in a one-element format array, so its
     * fields land inside format[0] rather than on the banner itself. An api list is then added to
     * the banner.
     */
    override fun writeBannerImp(request: MediationBannerAdRequest, banner: JsonWriter) {
        with(banner.name("format")) {
            begin(1, "[")
            begin(3, "{")
            super.writeBannerImp(request, this)
            end(3, 5, "}")
            end(1, 2, "]")
        }
        with(banner.name("api")) {
            begin(1, "[")
            intValue(5)
            intValue(6)
            intValue(7)
            end(1, 2, "]")
        }
    }
}
