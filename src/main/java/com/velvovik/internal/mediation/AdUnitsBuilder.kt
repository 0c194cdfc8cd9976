/*
 * Builds the load pipeline for one ad format from remote config. Each unit with a positive
 * collected eCPM becomes a request, and the requests are sorted highest cost first. Each request
 * is then migrated to another mediation, turned into a bid request, or left in the waterfall. The
 * remaining units, plus optional Endless and LastPage units, form a Waterfall, and the bid
 * requests form a BiddingTask; both are wired to one returned LoadController. Removed units are
 * set to null in place, so indices stay aligned during the bidding pass, and the waterfall pass
 * skips the nulls.
 */
package com.velvovik.internal.mediation

import ads.AdSize
import android.util.Log
import com.velvovik.internal.bidding.BidRequestCore
import com.velvovik.internal.bidding.BidUnitFactory
import com.velvovik.internal.bidding.BiddingTask
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.internal.content.banner.BannerRequest
import com.velvovik.internal.content.nativead.NativeAdRequest
import com.velvovik.internal.content.screen.ScreenAdRequest
import com.velvovik.internal.main.RemoteConfig as RemoteData
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.ExtendedAdapter
import com.velvovik.sdk.AdFormat
import java.util.Locale

internal object AdUnitsBuilder {

    /**
     * Orders units by cost per mille, highest first
     */
    fun compareByCost(first: AdUnitRequest?, second: AdUnitRequest?): Int {
        if (first != null && second != null) {
            // The arguments are swapped so that higher cost comes first: first 2.5 and second 1.0
            // gives 1.0.compareTo(2.5) = -1, which puts 2.5 ahead.
            return second.costPerMille.compareTo(first.costPerMille)
        }
        // A null on either side counts as equal. The list is never sorted with nulls in it,
        // because createContent never returns null.
        return 0
    }

    fun createContent(
        format: AdFormat,
        settings: MediationUnitSettings,
        costPerMille: Double,
        casId: String
    ): NativeAdRequest {
        // Banner formats and NATIVE share BannerRequest; every other format gets a
        // ScreenAdRequest.
        var unit = if (format.isBanner || format == AdFormat.NATIVE) {
            BannerRequest(format, casId)
        } else {
            ScreenAdRequest(format, casId)
        }
        unit.costPerMille = costPerMille
        val adapter = settings.source.getAdapter(true)
        // Without a real adapter, loaderInfo and adapter stay unset, and buildAdUnits skips such a
        // unit in both its bidding and waterfall passes.
        if (adapter !== NullAdapter) {
            unit.loaderInfo = settings
            unit.adapter = adapter
        }
        return unit
    }

    /**
     * Check and Create all configured ad units
     */
    fun buildAdUnits(
        format: AdFormat,
        casId: String,
        config: RemoteData,
        collect: FloatArray?
    ): LoadController? {
        val size = config.units.size
        val ads = ArrayList<AdUnitRequest?>(size / 2)

        // collect holds one eCPM per config unit, by index. Entries of zero or less, indices past
        // the unit list and labels containing Core are skipped, and a null array adds nothing.
        collect?.forEachIndexed { index, ecpm ->
            if (ecpm > 0f && index < size) {
                val unitConfig = config.units[index]
                if (!unitConfig.label.contains("Core")) {
                    ads.add(createContent(format, unitConfig, ecpm.toDouble(), casId))
                }
            }
        }

        if (ads.size > 1) {
            ads.sortWith(Comparator { first, second -> compareByCost(first, second) })
        } else if (ads.isEmpty() && !ServiceLocator.isDebugMode()) {
            // Debug mode continues with an empty list, so the LastPage unit below can still be
            // added.
            return null // Skip content disabled
        }

        // Init Bidding before creating the waterfall content
        val bids = ArrayList<BidRequestCore>()
        val primaryFormat = format.bidMask
        // flexFormat is the bid mask with bit 8 added, and is used only for the extra prepareBid
        // call below.
        val flexFormat = primaryFormat or 8
        // Only format indices 0 and 5 pass a fixed AdSize to prepareBid; all other formats pass
        // null.
        val customSize = when (format.index) {
            0 -> AdSize.BANNER
            5 -> AdSize.MEDIUM_RECTANGLE
            else -> null
        }
        for (index in ads.indices) {
            val unit = ads[index] ?: continue
            val settings = unit.loaderInfo ?: continue
            val adapter = unit.adapter ?: continue
            val supportFormats = adapter.supportBidding()
            // If the adapter lacks any bit of the primary mask, the unit skips migration and
            // bidding but stays in ads for the waterfall. MEDIUM_RECTANGLE is also accepted when
            // the full BANNER mask is supported.
            if (supportFormats and primaryFormat != primaryFormat &&
                (format != AdFormat.MEDIUM_RECTANGLE || supportFormats and AdFormat.BANNER.bidMask != AdFormat.BANNER.bidMask)
            )
                continue // Placement of bidder is disabled
            val mediationFromServer = settings.getParameter("mediation")?.toString()
            // The parameter is matched case-insensitively, and gad and admob both map to ADMOB. An
            // empty or unknown value means no migration.
            val needMigrate: AdSource? = if (!mediationFromServer.isNullOrEmpty()) {
                when (mediationFromServer.lowercase(Locale.ROOT)) {
                    "max" -> AdSource.MAX
                    "gad" -> AdSource.ADMOB
                    "is" -> AdSource.IRONSOURCE
                    "admob" -> AdSource.ADMOB
                    else -> null
                }
            } else {
                null
            }
            // Migration applies only when the parameter names a source other than the unit's own.
            if (needMigrate != null && needMigrate != settings.source) {
                // Hand the unit over to the mediation set in the parameter and disable it here
                if (ServiceLocator.isDebugMode()) {
                    AdLog.log(
                        adapter,
                        "(D) " + format.label + " > Migrate to '" + mediationFromServer + "' mediation",
                        Log.VERBOSE
                    )
                }

                val migrateTitle = format.label + " > Migrate failed"
                // Each call has its own try, so a failed migrate still lets the target adapter
                // connect; failures are only logged.
                try {
                    adapter.migrateToMediation(needMigrate.id)
                } catch (e: Throwable) {
                    AdLog.log(adapter, "$migrateTitle " + Log.getStackTraceString(e), Log.ERROR)
                }
                val connectTitle = format.label + " > Connect failed"
                try {
                    needMigrate.getAdapter(true).connectToOwnMediation(settings)
                } catch (e: Throwable) {
                    AdLog.log(adapter, "$connectTitle " + Log.getStackTraceString(e), Log.ERROR)
                }
                // The format is disabled here and the slot is nulled whatever the two calls did.
                adapter.config.setEnabled(format, false)
                ads[index] = null
                continue
            }
            // Without bit 0x400, the unit is not bid and stays in the waterfall.
            if (supportFormats and 0x400 != 0x400) {
                continue
            }

            val bidTitle = format.label
            try {
                val bidUnit: BidRequestCore?
                if (adapter is ExtendedAdapter) {
                    // With a primary mask of 1 and bit 0x200 supported, an extra flexFormat bid
                    // with no size is prepared first.
                    if (primaryFormat == 1 && supportFormats and 0x200 == 0x200) {
                        adapter.prepareBid(
                            flexFormat,
                            settings,
                            null
                        )
                    }
                    adapter.prepareBid(primaryFormat, settings, customSize)
                    bidUnit = null
                } else {
                    bidUnit = BidUnitFactory.createUnit(unit, settings, adapter, config)
                }
                // Extended adapters leave bidUnit null, so they stay in the waterfall; only units
                // turned into bid requests are removed from it.
                if (bidUnit != null) {
                    bids.add(bidUnit)
                    adapter.config.setEnabled(format, false)
                    ads[index] = null
                }
            } catch (e: Throwable) {
                // A failure leaves the unit in the waterfall.
                AdLog.log(adapter, "$bidTitle " + Log.getStackTraceString(e), Log.ERROR)
            }
        }

        // Init Last page units

        val useLastPage = config.endlessPages != 0
        // addEndless is cleared when any waterfall unit has source id 13, which suppresses the
        // generated Endless unit.
        var addEndless = useLastPage
        val adUnits = ArrayList<AdUnit>()

        // Add Waterfall units

        for (unit in ads) {
            if (unit != null) {
                val settings = unit.loaderInfo ?: continue
                val adapter = unit.adapter ?: continue
                // A unit is dropped when its adapter config covers the whole primary mask and its
                // sourceId equals the unit's source id.
                if (adapter.config.formatMask and primaryFormat == primaryFormat && adapter.config.sourceId == settings.source.id)
                    continue // Disabled Ad Source
                if (addEndless && settings.source.id == 13)
                    addEndless = false
                adUnits.add(AdUnit(settings, unit))
            }
        }

        // Add Endless unit

        if (useLastPage && addEndless && AdSource.ENDLESS.getAdapter(false) != NullAdapter) {
            // Endless needs a non-zero endlessPages, no unit with source id 13, and an adapter
            // other than NullAdapter.
            val settings =
                MediationUnitSettings(AdSource.ENDLESS, "Endless")
            val unit = createContent(format, settings, -1.0, casId)
            unit.unitId = settings.label
            adUnits.add(AdUnit(settings, unit))
        }

        // Add LastPage unit

        if ((useLastPage || ServiceLocator.isDebugMode()) && AdSource.LAST_PAGE.getAdapter(false) != NullAdapter) {
            // LastPage is added in debug mode even when endlessPages is 0.
            val settings = MediationUnitSettings(AdSource.LAST_PAGE)
            val unit = createContent(format, settings, -1.0, casId)
            unit.unitId = "LastPage"
            adUnits.add(AdUnit(settings, unit))
        }

        // Priorities apply only to long waterfalls without format flag 1
        var waitPriority = 0
        var fallbackPriority = 0

        // This runs only outside REWARDED, with 10 or more units and flag bit 1 clear; otherwise
        // both values stay 0. For example, bid levels 2 and 3 with unit levels 1 and 5 give
        // waitPriority 3 and fallbackPriority 5.
        if (format != AdFormat.REWARDED && adUnits.size >= 10 && (config.formatFlags[format.index] and 1) != 1) {
            for (bid in bids) {
                if (bid.settings.level > waitPriority) {
                    waitPriority = bid.settings.level
                }
            }

            fallbackPriority = waitPriority

            for (unit in adUnits) {
                if (unit.settings.level > fallbackPriority) {
                    fallbackPriority = unit.settings.level
                }
            }
        }

        // Flag bit 2 goes to the Waterfall and bit 8 to the LoadController.
        val waterfall = Waterfall(
            adUnits.toTypedArray(),
            config.formatFlags[format.index] and 2 == 2
        )
        val bidding = BiddingTask(bids.toTypedArray(), waitPriority)

        val controller = LoadController(
            format, bidding, waterfall, fallbackPriority,
            config.formatFlags[format.index] and 8 == 8
        )
        // Back-references are set after construction, because the controller is built from these
        // two objects.
        waterfall.controller = controller
        bidding.controller = controller

        if (bids.isNotEmpty())
            AdLog.log(bidding, "Init ${bids.size} ad units", Log.DEBUG)

        AdLog.log(waterfall, "Init ${adUnits.size} ad units", Log.DEBUG)

        return controller
    }

}
