/*
 * Records what is known about one bound ad's impression and exposes it as ImpressionData,
 * AdLoadInfo and AdInfo. The constructor snapshots the ad's unit, creative, revenue and source,
 * registers the ad with the impressions service for three hours, and dispatches a load stat with
 * the latency and load mode. stateFlags is a test-and-set bit set, so the revenue update, show and
 * click paths each proceed only once. applyRevenueUpdate reconciles revenue at impression time: it
 * may keep the pre-impression price, raise alerts on drops, rewrite bidding floors, and release
 * the impression registration.
 */
package com.velvovik.internal.content

import com.velvovik.internal.content.nativead.NativeAdRequest
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.internal.mediation.AdSource
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.internal.services.ImpressionEvent
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.AdLoadInfo
import com.velvovik.sdk.base.MainThread
import ads.ImpressionData
import org.json.JSONArray
import java.util.Locale

internal class ImpressionTracker(
    ad: CoreAd,
    request: NativeAdRequest,
    loadModeCode: Int,
) : ImpressionData, AdLoadInfo, AdInfo {

    /**
     * Property initializers run in declaration order, so this lookup, and its
     * IllegalArgumentException when no adapter is found, happens before the init block, which
     * already relies on mainSource.
     */
    val mainSource = (MainAdSettings.findAdapter(request.casId)
        ?: throw IllegalArgumentException(
            "Required Main ad adapter for CAS Id `" + request.casId + "` is not created yet"
        )).session
    var source = AdSource.CAS
        private set

    override var unitId: String = ""
        private set
    override var extraId: String? = null
        private set
    override var costPerMille = 0.0
        private set
    override var revenue = 0.0
        private set
    override var loadMode = "cas"
        private set

    override val format = request.format
    override val placement = request.placement
    val casId = request.casId
    final override var creativeId: String? = null
        private set
    final override var revenuePrecision = 0
        private set
    private var suffix: String? = null
    var stateFlags = 0

    /**
     * When the extras are AdUnitParams, the label, mediation and source are taken from them;
     * otherwise loadMode and extraId are reset and the source is looked up by ad.sourceId.
     */
    private fun updateFromExtras(ad: CoreAd) {
        suffix = null
        val unitParams = ad.extras as? AdUnitParams
        if (unitParams != null) {
            extraId = unitParams.unitLabel
            loadMode = unitParams.mediation
            // The leading letters of the unit label become an uppercase source name suffix
            if (ad.sourceId == 30 &&
                !unitParams.unitLabel.contains('x')) {
                // For example, the label "abc12" gives the suffix "ABC". A label starting with a
                // non-letter, such as "1abc", gives none, and an all-letter label never reaches
                // the break, so it gives none either.
                for (i in unitParams.unitLabel.indices) {
                    if (!unitParams.unitLabel[i].isLetter()) {
                        if (i != 0) {
                            suffix = unitParams.unitLabel.substring(0, i)
                                .uppercase(Locale.ROOT)
                        }
                        break
                    }
                }
            }
            source = unitParams.source
        } else {
            loadMode = "cas"
            extraId = null
            source = AdSourceRegistry.getAdapterById(ad.sourceId)
        }
    }

    override val sourceName: String
        get() {
            // The name is the source prefix with any suffix appended, for example prefix plus
            // "ABC".
            return suffix?.let { source.prefix + it } ?: source.prefix
        }

    init {
        unitId = ad.unitId
        creativeId = ad.creativeId
        revenuePrecision = ad.revenuePrecision
        updateRevenue(ad)
        updateFromExtras(ad)

        // The registration expires three hours from now; applyRevenueUpdate and
        // BaseAdContent.destroyInstance release it earlier.
        ServiceLocator.impressions.put(
            ad,
            System.currentTimeMillis() + IMPRESSION_TIME_OUT
        )

        val statEvent = mainSource.stats.createEvent(2)
        if (statEvent != null) {
            statEvent.attach(this, null)
            val latency = request.getLoadDuration()
            statEvent.putLong("latency", latency)
            // Load mode codes 0 to 3 map to single letters; any other code leaves the field out of
            // the event.
            val loadModeName = when (loadModeCode) {
                0 -> "M"
                1 -> "A"
                2 -> "R"
                3 -> "I"
                else -> null
            }
            if (loadModeName != null) {
                statEvent.putString("load_mode", loadModeName)
            }
            MainThread.dispatch(statEvent)
        }
    }

    override val sourceId: Int
        get() = source.id
    override val sourceCode: Int
        get() = source.code

    /**
     * Precision is ranked in reverse: 0 gives 2, 1 gives 1 and any other value gives 0.
     */
    override fun precisionRank(): Int = when (revenuePrecision) {
        0 -> 2
        1 -> 1
        else -> 0
    }

    /**
     * The microsecond counter is converted to seconds, so 2_500_000 becomes 2.5.
     */
    override fun startupSeconds(): Double = ServiceLocator.startupMicros / 1_000_000.0
    override fun launchCount(): Int = ServiceLocator.launchCount

    /**
     * Test-and-set: returns true only when every bit of flag is already set. Otherwise it sets the
     * bits and returns false, so the first caller proceeds and later callers stop.
     */
    fun isFlagSet(flag: Int): Boolean {
        if (stateFlags and flag == flag) {
            return true
        }
        stateFlags = stateFlags or flag
        return false
    }

    fun notifyClick(ad: CoreAd, debugUnit: MediationAdListener) {
        if (AdLog.isEnabled(debugUnit, 3))
            AdLog.log(debugUnit, ad.sourceName + ": Click", 3)

        // The click is logged every time, but the stat event is sent only for the first click.
        if (isFlagSet(STATE_NOTIFY_CLICK)) return

        val statEvent = mainSource.stats.createEvent(4)
        if (statEvent != null) {
            statEvent.attach(this, null)
            MainThread.dispatch(statEvent)
        }
    }

    fun applyRevenueUpdate(ad: CoreAd, debugUnit: MediationAdListener): Boolean {
        if (isFlagSet(STATE_APPLY_UPDATE)) return false

        // Update bid price for local bid mediation source
        ad.extras?.let { extras ->
            val billing = extras.getParameter("cas_bid_bill")
            if (billing != null) {
                // The billing runnable is cleared from the extras before it is enqueued, so it
                // runs at most once even if extras are seen again.
                extras.setParameter("cas_bid_bill", null)
                if (AdLog.isEnabled(debugUnit, 2))
                    AdLog.log(
                        debugUnit, ad.sourceName + ": Post billing notice",
                        2
                    )
                MainThread.enqueue(billing as Runnable)
            }

            // The ad's CPM is written as a float into the format's floor array at the index of
            // each unit of the same source whose label contains "Bid". An index beyond the array,
            // or a missing array, is logged at level 6 instead.
            if (extras.getParameter("cas_bid_unknown") == 1) {
                val cpm = ad.costPerMille.toFloat()
                val sourceId = ad.sourceId
                val format = format
                mainSource.withBiddingUnits { rule ->
                    for (i in rule.units.indices) {
                        val unit = rule.units[i]
                        if (unit.source.id == sourceId && unit.label.contains("Bid")) {
                            val cpms = rule.floorsByFormat[format.index()]
                            if (cpms != null && i < cpms.size) {
                                cpms[i] = cpm
                            } else {
                                AdLog.log(
                                    ServiceLocator.debugUnit,
                                    "Invalid CPM update for $format with index $i",
                                    6
                                )
                            }
                        }
                    }
                }
            }
        }

        // This is the pre-impression CPM, captured before any overwrite; it is passed to
        // updateCost in both branches.
        val lastRevenue = costPerMille
        val source = source
        val ignoreIrl = mainSource.parameters
            .getParameter("ignore_fresh_irld_sc") as? JSONArray

        // A fresh update keeps the revenue known before the impression
        val freshIrld = if (ignoreIrl != null && ignoreIrl.length() > 0) {
            (0 until ignoreIrl.length())
                .any { source.code == ignoreIrl.optInt(it, -2) }
        } else {
            source.id == 30 && source.code != 61
        }

        var alerts = 0
        if (freshIrld) {
            // The stored snapshot is written back onto the ad, so the ad reports the revenue known
            // before the impression.
            ad.costPerMille = lastRevenue
            ad.revenuePrecision = revenuePrecision
        } else {
            if (ad.costPerMille > 0) {
                // For example, a last CPM of 1.0 and a new CPM of 0.7 give 0.3 > 0.2, which sets
                // bit 32; a new CPM of 0.85 does not.
                if (lastRevenue - ad.costPerMille > lastRevenue * 0.2) {
                    alerts = alerts or 32
                    if (AdLog.isEnabled(debugUnit, 3))
                        AdLog.log(
                            debugUnit, ad.sourceName + ": Revenue fell more than 20%",
                            3
                        )
                }
            } else {
                // A non-positive CPM with precision 0 sets bit 64.
                if (ad.revenuePrecision == 0) {
                    alerts = alerts or 64
                    if (AdLog.isEnabled(debugUnit, 5))
                        AdLog.log(debugUnit, ad.sourceName + ": Revenue undisclosed", 5)
                }
            }
            // The snapshot is refreshed in the same order as in init.
            unitId = ad.unitId
            creativeId = ad.creativeId
            revenuePrecision = ad.revenuePrecision
            updateRevenue(ad)
            updateFromExtras(ad)
        }
        mainSource.updateCost(this, lastRevenue)

        if (alerts != 0) {
            // The event uses this.source, the value just refreshed, rather than the local copy
            // taken before the update.
            val statEvent = ImpressionEvent(
                alerts, casId, null, format,
                this.source.code, extraId, 68
            )
            MainThread.dispatch(statEvent)
        }

        ServiceLocator.impressions.release(ad)
        return true
    }

    /**
     * A negative CPM zeroes both values. Otherwise revenue is CPM times the factor, rounded to
     * three decimals: CPM 1.23456 with factor 1 gives 1.235, and CPM 2.0 with rate 0.8 gives 1.6.
     * costPerMille keeps the raw CPM.
     */
    private fun updateRevenue(ad: CoreAd) {
        costPerMille = ad.costPerMille
        if (ad.costPerMille < 0) {
            costPerMille = 0.0
            revenue = 0.0
        } else {
            // Bit 0x200 enables the configured revenue rate
            val factor = mainSource.config.let {
                if (it.flags and 0x200 == 0x200)
                    it.rate else 1f
            }
            revenue = Math.rint(ad.costPerMille * factor * 1000.0) / 1000.0
        }
    }

    fun onShown(ad: CoreAd, debugUnit: MediationAdListener): Boolean {
        if (isFlagSet(STATE_NOTIFY_IMPRESSION)) return false

        // The snapshot is refreshed from the ad only if applyRevenueUpdate has not yet run, so
        // values it already reconciled are not overwritten.
        if (stateFlags and STATE_APPLY_UPDATE != STATE_APPLY_UPDATE) {
            unitId = ad.unitId
            creativeId = ad.creativeId
            revenuePrecision = ad.revenuePrecision
            updateRevenue(ad)
            updateFromExtras(ad)
        }

        val updateLogMessage = "Shown creative ${ad.creativeId} "
        if (AdLog.isEnabled(debugUnit, 3))
            AdLog.log(debugUnit, ad.sourceName + ": " + updateLogMessage, 3)

        // With irld_on_show set to 1, the revenue update is applied at show time, and a later
        // applyRevenueUpdate call returns false.
        if (source.settings.getInt("irld_on_show", 0) == 1) {
            applyRevenueUpdate(ad, debugUnit)
        }
        return true
    }

    companion object {
        /**
         * Distinct single bits, combined in stateFlags through isFlagSet.
         */
        const val STATE_APPLY_UPDATE = 2
        const val STATE_NOTIFY_IMPRESSION = 1
        const val STATE_NOTIFY_CLICK = 8

        private const val IMPRESSION_TIME_OUT = 3 * 60 * 60_000L // 3 Hours
    }
}
