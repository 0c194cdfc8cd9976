/*
 * Builds Vungle OpenRTB bid requests by overriding the section writers of OpenRtbBidRequest,
 * appending Vungle fields after the base fields of each section. The bid token from signalData
 * goes into the impression ext, and the native request is a fixed literal. Consent, app id and
 * publisher are written only when their values are present.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.OpenRtbBidRequest
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.internal.content.AdapterInitializer
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationNativeCallback

/**
 * A config "endpoint" replaces the whole URL. Otherwise the URL ends with the config "EndPointID",
 * or with a built-in segment when that parameter is absent.
 */
internal class VungleSource(
    data: MediationUnitSettings,
    request: AdUnitRequest,
    config: AdapterInitializer
) : OpenRtbBidRequest(
    data, request,
    config.getParameter("endpoint")?.toString()
        ?: ("https://rtb.ads.vungle.com/bid/t/" + (config.getParameter("EndPointID")?.toString()
            ?: "e4ac799")), 5
) {

    val appId = config.appId
    val publisherId = config.getParameter("AccountID")?.toString() ?: ""

    /**
     * Sets the mediation version parameter on the request during construction, before any section
     * writer runs.
     */
    init {
        request.setParameter("cas_mediation_ver", "16.0.0")
    }

    /**
     * The native request is a fixed, pre-escaped JSON string with eleven assets. Changing an asset
     * means editing that literal and keeping its escaping valid.
     */
    override fun writeNativeImp(request: MediationNativeCallback, imp: JsonWriter) {
        with(imp.name("native")) {
            begin(3, "{")
            name("request")
                .stringValue("{\"native\":{\"ver\":\"1.2\",\"context\":1,\"privacy\":1,\"eventtrackers\":[{\"event\":1,\"methods\":[1,2]}],\"assets\":[{\"id\":1,\"title\":{\"len\":140}},{\"id\":2,\"img\":{\"type\":1,\"hmin\":50,\"wmin\":50}},{\"id\":3,\"img\":{\"type\":3,\"hmin\":200,\"wmin\":200}},{\"id\":4,\"data\":{\"type\":1,\"len\":25}},{\"id\":5,\"data\":{\"type\":2,\"len\":140}},{\"id\":6,\"data\":{\"type\":3}},{\"id\":7,\"data\":{\"type\":4}},{\"id\":8,\"data\":{\"type\":6}},{\"id\":9,\"data\":{\"type\":11,\"len\":25}},{\"id\":10,\"data\":{\"type\":12,\"len\":25}},{\"id\":11,\"video\":{\"mimes\":[\"video\\/mp4\"],\"minduration\":0,\"maxduration\":60,\"protocols\":[2,3]}}]}}")
            name("ver").stringValue("1.2")
            name("api")
            begin(1, "[")
            intValue(5)
            end(1, 2, "]")
            name("battr")
            begin(1, "[")
            intValue(5)
            end(1, 2, "]")
            end(3, 5, "}")
        }
    }

    override fun writeImpression(imp: JsonWriter) {
        super.writeImpression(imp)
        imp.name("displaymanager").stringValue("Vungle")
        imp.name("displaymanagerver").stringValue(
            AdSourceRegistry.getAdapterById(1)
                .getAdapter(true)
                .getSDKVersion()
        )
        with(imp.name("ext")) {
            begin(3, "{")
            with(name("vungle")) {
                begin(3, "{")
                name("bid_token").stringValue(signalData)
                end(3, 5, "}")
            }
            end(3, 5, "}")
        }
        // Ad view formats get an empty video object next to whatever the base impression wrote.
        if (request.format.isAdView()) {
            with(imp.name("video")) {
                begin(3, "{")
                end(3, 5, "}")
            }
        }
    }

    override fun writeUser(user: JsonWriter) {
        super.writeUser(user)

        // Under regulation, user.consent gets the consent string when one exists. user.ext.consent
        // carries "1" or "0" from the adapter 33 flag and is left out when that flag is null.
        // user.ext itself is always written, even when empty.
        ServiceLocator.privacy.also { consent ->
            val applied = consent.isRegulated()
            if (applied) {
                val consentString = ServiceLocator.privacy.consentString
                if (consentString != null) {
                    user.name("consent").stringValue(consentString)
                }
            }
            with(user.name("ext")) {
                begin(3, "{")
                if (applied) {
                    consent.getConsent(33)?.let {
                        name("consent").stringValue(if (it) "1" else "0")
                    }
                }
                end(3, 5, "}")
            }
        }
    }

    override fun writeApp(app: JsonWriter) {
        super.writeApp(app)
        // The app id and the publisher are each optional. The publisher is written only for a
        // non-empty AccountID, and its name only when the app name is known.
        appId?.let {
            app.name("id").stringValue(it)
        }
        if (publisherId.isNotEmpty()) {
            with(app.name("publisher")) {
                begin(3, "{")
                name("id").stringValue(publisherId)
                ServiceLocator.appInfo.name?.let {
                    name("name").stringValue(it)
                }
                end(3, 5, "}")
            }
        }
    }
}
