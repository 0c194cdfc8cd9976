package com.velvovik.internal.bidding.source

import com.velvovik.internal.bidding.OpenRtbBidRequest
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.internal.content.AdapterInitializer
import com.velvovik.internal.mediation.MediationUnitSettings

/**
 * OpenRTB 2.5 bid requests of source 24. No host is known for this source, so it bids only at the
 * URL of the "endpoint" parameter; without one the bid fails with error 10.
 */
internal class PangleBiddingRequest(
    data: MediationUnitSettings,
    request: AdUnitRequest,
    config: AdapterInitializer
) : OpenRtbBidRequest(data, request, config.getParameter("endpoint")?.toString() ?: "", 5)
