/*
 * Chooses, for one mediation unit, which bid request object to build. createUnit tries three paths
 * in order. First, source ids 10, 19, 24 and 28 with an "sbid" unit id go to createSource. Next, a
 * client RTB adapter that is still enabled may become a ClientBidUnit, depending on its
 * client_bid_flow setting. Last, sources in a fixed list that have an "rtb" unit id go to
 * createSource, which disables client RTB on the adapter, applies remote config and maps the
 * source id to a bid source class.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.bidding.source.YsoBidSource
import com.velvovik.internal.bidding.source.BigoBidSource
import com.velvovik.internal.bidding.source.ChartboostBidding
import com.velvovik.internal.bidding.source.DisplayIoBidding
import com.velvovik.internal.bidding.source.EndpointBidRequest
import com.velvovik.internal.bidding.source.YandexBidSource
import com.velvovik.internal.bidding.source.InMobiBidSource
import com.velvovik.internal.bidding.source.BigoAdsBidSource
import com.velvovik.internal.bidding.source.MaticooBiddingRequest
import com.velvovik.internal.bidding.source.PangleBiddingRequest
import com.velvovik.internal.bidding.source.PubMaticSource
import com.velvovik.internal.bidding.source.VungleSource
import com.velvovik.internal.content.AdUnitRequest as AdLoader
import com.velvovik.internal.main.RemoteConfig as AdapterConfigData
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.core.ClientRtbAdapter
import com.velvovik.mediation.core.MediationAdapter

internal abstract class BidUnitFactory {
    companion object {

        fun createSource(
            adapter: MediationAdapter,
            remoteData: AdapterConfigData,
            data: MediationUnitSettings,
            request: AdLoader
        ): BaseBidRequest? {
            val initializer = adapter.config
            // Once set, any later createUnit call with this same adapter skips the client bid
            // path, and BidRequestBuilder.loadWithAdapter rejects it.
            if (adapter is ClientRtbAdapter) {
                adapter.isClientRtbDisabled = true
            }
            // Remote settings are applied before construction, so each source is built from the
            // updated config.
            initializer.applyRemote(remoteData, data)
            // The keys are source ids; 2 and 26 share one endpoint request, and any other id logs
            // an error and gives null.
            // Sources 8 and 14 share one bid source.
            return when (data.source.id) {
                1 -> VungleSource(data, request, initializer)
                2, 26 -> EndpointBidRequest(data, request, initializer)
                3 -> ChartboostBidding(data, request, initializer)
                8 -> BigoBidSource(data, request, initializer)
                10 -> InMobiBidSource(data, request, initializer)
                14 -> BigoBidSource(data, request, initializer)
                15 -> YandexBidSource(data, request, initializer)
                19 -> BigoAdsBidSource(data, request, initializer)
                73 -> MaticooBiddingRequest(data, request, initializer)
                24 -> PangleBiddingRequest(data, request, initializer)
                25 -> YsoBidSource(data, request, initializer)
                27 -> DisplayIoBidding(data, request, initializer)
                28 -> PubMaticSource(data, request, initializer)
                else -> {
                    AdLog.log(initializer, "Not implemented Rtb Unit", Log.ERROR)
                    null
                }
            }
        }

        fun createUnit(
            request: AdLoader,
            data: MediationUnitSettings,
            adapter: MediationAdapter,
            remoteData: AdapterConfigData
        ): BidRequestCore? {
            when (adapter.config.sourceId) {
                // Sources 19 and 24 are not in the final list, so without an "sbid" unit id they
                // can only become client bid units. If the key is missing or createSource gives
                // null, control falls through.
                10, 19, 24, 28 -> {
                    if (request.applyUnitIdForKey(adapter.config, "sbid")) {
                        createSource(adapter, remoteData, data, request)?.let { return it }
                    }
                }
            }
            adapter.config.let {
                if (adapter is ClientRtbAdapter && !adapter.isClientRtbDisabled) {
                    // The default is 0 for source 10 and 1 for every other source, so source 10
                    // takes the client path only when its settings set client_bid_flow to 1.
                    val clientFlowType = it.getInt(
                        "client_bid_flow",
                        if (it.sourceId == 10) 0 else 1
                    )
                    if (clientFlowType == 1) {
                        if (request.applyUnitIdForKey(
                                it,
                                if (it.sourceId == 23) "unit" else "rtb"
                            )
                        ) {
                            return ClientBidUnit(data, request)
                        }
                    }
                }
            }
            // Reached when no earlier path returned. A source id outside the list, or a listed id
            // with no "rtb" unit id, gives null.
            return when (adapter.config.sourceId) {
                1, 2, 3, 8, 10, 14, 15, 73,
                25, 26, 27, 28 -> {
                    if (request.applyUnitIdForKey(adapter.config, "rtb")) {
                        createSource(adapter, remoteData, data, request)
                    } else {
                        null
                    }
                }
                else -> null
            }
        }
    }
}
