package com.velvovik.internal.bidding.source

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.bidding.OpenRtbBidRequest
import com.velvovik.internal.content.AdLoader2
import com.velvovik.internal.content.AdapterInitializer
import com.velvovik.internal.mediation.MediationUnitSettings

/**
 * OpenRTB 2.5 bid requests of ironSource's bid units (source 14), whose won ads the ironSource
 * adapter loads from the markup. No host is known for this source, so it bids only at the URL of the
 * "endpoint" parameter; the network's bidding data goes as user.buyeruid.
 */
internal class IronSourceBidSource(
    data: MediationUnitSettings,
    request: AdLoader2,
    config: AdapterInitializer
) : OpenRtbBidRequest(data, request, config.getParameter("endpoint")?.toString() ?: "", 5) {
    override fun writeUser(user: JsonWriter) {
        super.writeUser(user)
        if (signalData.isNotEmpty()) user.name("buyeruid").value(signalData)
    }
}
