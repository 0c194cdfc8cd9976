/*
 * Converts LevelPlay and IronSource data into mediation values: network names into numeric source
 * ids, precision strings into precision codes, SDK error codes into AdError2, and ad info or
 * impression data into fields of a MediationAd. All three error extensions delegate to one private
 * mapError, so a code maps the same way whatever SDK type carries it. applyAdInfo and
 * applyImpressionData each choose between copying from a resolved core ad and filling fields from
 * LevelPlay data. Only applyImpressionData also fires the impression event.
 */
package com.velvovik.adapters.ironsource

import android.util.Log
import ads.AdError2
import ads.AdNetworks
import com.velvovik.adapters.ironsource.core.IronSourceAdapterRegistry
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.MediationAd
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.impression.LevelPlayImpressionData
import java.util.Locale

fun CoreAd.mapSourceId(sourceName: String?): Int {
    // A null name gets 14, the same id as "ironsource".
    if (sourceName == null) return 14
    // Lowercasing with the English locale makes "AdMob" match "admob" regardless of the device
    // locale.
    return when (sourceName.lowercase(Locale.ENGLISH)) {
        "admob" -> 0
        "chartboost" -> 3
        "facebook" -> 9
        "unityads" -> 4
        "ironsource", "ironsourceads" -> 14
        "superawesome" -> 6
        "mintegral" -> 23
        "fyber" -> 11
        "smaato" -> 18
        "vungle" -> 1
        "moloco" -> 76
        "inmobi" -> 10
        "yandex", "yandexads" -> 15
        "bigo" -> 19
        "pangle" -> 24
        "hyprmx" -> 16
        "verve" -> 29
        "ogury" -> 20
        else -> {
            val id = AdNetworks.codeOf(sourceName)
            // A code of 32 from codeOf is treated as unmapped: a warning is logged and 14 is used;
            // any other code is returned as is.
            if (id == 32) {
                Log.w("CAS.AI", "IronSource failed to map source id for: $sourceName")
                14
            } else {
                id
            }
        }
    }
}

/**
 * Null or unknown precision strings give 0.
 */
fun precisionOf(value: String?): Int {
    return when (value) {
        "BID" -> 1
        "RATE" -> 2
        "CPM" -> 3
        else -> 0
    }
}

// Translates an IronSource/LevelPlay error code into the mediation error.
private fun mapError(errorCode: Int, errorMessage: String): AdError2 {
    return when (errorCode) {
        2, 501, 502, 505, 506, 527, 615, 616, 624, 626, 715,
        1018, 1019, 1020, 1021, 1029, 1031, 1063 -> {
            AdError2(10, errorMessage)
        }

        526 -> {
            AdError2.REACHED_CAP
        }

        520 -> {
            AdError2.NO_CONNECTION
        }

        509, 606, 621, 1024, 1035, 1058, 1158 -> {
            AdError2.NO_FILL
        }

        1022, 1036 -> {
            AdError2(12)
        }

        600, 601, 602, 603, 607, 612, 1010 -> {
            AdError2(7, errorMessage)
        }

        1023, 1051, 1054, 1057, 1064, 1065, 1066, 1067, 1068, 1069 -> {
            AdError2(1, errorMessage)
        }

        608, 609, 1032, 1033, 1052, 1055 -> {
            AdError2(8, errorMessage)
        }

        508 -> {
            // Code 508 is split by message text: a message containing this phrase gives 10, any
            // other gives 7.
            if (errorMessage.contains("response does not contain")) {
                AdError2(10, errorMessage)
            } else {
                AdError2(7, errorMessage)
            }
        }

        510 -> {
            AdError2(3, errorMessage)
        }

        604 -> {
            // The SDK message is dropped and replaced by fixed text.
            AdError2(0, "Frequency capped")
        }

        else -> {
            // Unlisted codes keep their message with the code appended, e.g. code 999 with message
            // "x" gives "x; IS Code: 999".
            AdError2(0, errorMessage + "; IS Code: " + errorCode)
        }
    }
}

fun IronSourceError.mapIronSourceError(): AdError2 {
    return mapError(errorCode, errorMessage)
}

fun LevelPlayAdError.mapAdError(): AdError2 {
    return mapError(errorCode, errorMessage)
}

fun LevelPlayInitError.mapInitError(): AdError2 {
    return mapError(errorCode, errorMessage)
}

fun MediationAd.applyAdInfo(adInfo: LevelPlayAdInfo, coreAd: CoreAd?) {
    val adNetwork = adInfo.adNetwork
    // The core ad is used only when it exists and isCasNetwork accepts the network; otherwise
    // fields come from the ad info with a null auction id.
    if (coreAd != null && IronSourceAdapterRegistry.isCasNetwork(adNetwork)) {
        setInformation(coreAd)
    } else {
        applyAdInfoDetails(adInfo, adNetwork, null)
    }
}

fun MediationAd.applyAdInfoDetails(
    info: LevelPlayAdInfo,
    network: String?,
    auctionId: String?
) {
    unitId = info.instanceId
    val source = mapSourceId(network)
    sourceId = source
    creativeId = info.creativeId
    // Revenue times 1000 is stored as costPerMille, e.g. 0.002 becomes 2.0.
    costPerMille = info.revenue * 1000.0
    revenuePrecision = precisionOf(info.precision)
    // Only source 14 uses the auction id, falling back to "Lost" when it is null; since
    // applyAdInfo passes null, that path always yields "Lost".
    val id = if (source == 14) {
        auctionId ?: "Lost"
    } else {
        "Lost"
    }
    extras = MediationApi.createExtras(source, id, "is")
}

fun MediationAd.applyImpressionData(
    data: LevelPlayImpressionData,
    coreAd: CoreAd?
) {
    val adNetwork = data.adNetwork
    if (coreAd != null && IronSourceAdapterRegistry.isCasNetwork(adNetwork)) {
        setInformation(coreAd)
    } else {
        sourceId = mapSourceId(adNetwork)
        // Optional fields overwrite only when non-null, so earlier values stay; precision is
        // updated only together with revenue.
        data.creativeId?.let { creativeId = it }
        data.instanceId?.let { unitId = it }
        data.revenue?.let { rate ->
            costPerMille = rate * 1000.0
            revenuePrecision = precisionOf(data.precision)
        }
    }
    // The impression is reported in both branches, after the fields are set.
    listener?.onAdImpression(this)
}
