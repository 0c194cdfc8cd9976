/*
 * Walks an array of ad units in order, loading at most one at a time on the main thread for the
 * LoadController linked through controller. unitIndex marks the current position, and units.size
 * means the walk is finished. run passes over units below the controller's priority or marked
 * skipped, waits on a loading unit, stops at a ready unit or one under the floor, and otherwise
 * starts loading the current unit. Unit results arrive through onUnitResult, which moves past a
 * failed current unit and reposts run. When the walk ends, notifyController resets the index and
 * asks the controller to complete.
 */
package com.velvovik.internal.mediation

import android.util.Log
import ads.AdError2 as AdError
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.BidAd
import com.velvovik.mediation.isLoggable
import com.velvovik.mediation.log
import com.velvovik.sdk.base.MainThread
import java.lang.ref.WeakReference

/**
 * Handler of a list of ad units that follows a stepwise chronology.
 * Each ad unit is called in turn until an ad is successfully received or all previous options are exhausted.
 */
internal class Waterfall(
    val units: Array<AdUnit>, sequential: Boolean
) : Runnable, UnitHandler {

    var controller: LoadController? = null

    /**
     * Starts at units.size, so the waterfall counts as finished until giveAdChance resets it.
     */
    var unitIndex = units.size

    /**
     * Non-negative only for sequential waterfalls; run records the index of the ready unit it
     * stops at, and giveAdChance restarts from half of it.
     */
    var firstLoadIndex = if (sequential) 0 else -1

    override fun getUnitCount() = units.size

    override fun getUnit(index: Int) = units[index]

    override fun getLogTag(): String {
        return (controller?.getLogTag() ?: "Unlinked") + " > Waterfall"
    }

    init {
        // Each unit gets a weak back-reference to this waterfall, so that link does not keep the
        // waterfall reachable.
        units.forEach {
            it.holder.reference = WeakReference(this)
        }
    }

    override fun onWon(winner: AdUnit, other: AdUnit?) {
        // Nothing to do for the waterfall.
    }

    override fun onWinnerSelected(winner: AdUnit) {
        // Nothing to do for the waterfall.
    }

    fun findReadyUnit(): AdUnit? {
        // Returns the first available unit in array order, which run ensures is also the current
        // stopping point.
        return units.firstOrNull { it.isAvailable() }
    }

    override fun run() {
        // Without a linked controller the run does nothing.
        val controller = controller ?: return
        val request = controller.request
        if (request == null) {
            log("Skipped with no load params", Log.DEBUG)

            notifyController(controller)
            return
        }
        // A postponed run returns without reposting itself or notifying the controller; requests
        // with unit id "Core" are never postponed here.
        if (request.unitId != "Core" && ServiceLocator.isPostponed(this)) {
            log("Request was postponed", Log.VERBOSE)
            return
        }

        var i = unitIndex
        while (i < units.size) {
            val item = units[i]
            // Units below the controller's priority are passed over, e.g. priority 2 skips units
            // of level 0 and 1.
            if (item.settings.level < controller.priority) {
                i++
                unitIndex = i
                continue
            }
            val floor = controller.floor
            // Hitting the floor ends the walk early, and notifyController then marks the waterfall
            // done even though units remain.
            if (floor > 0.0 && item.loadRequest.costPerMille < floor) {
                log("Skipped with floor $floor", Log.DEBUG)
                break
            }
            // State 10: the unit is loading.
            if (item.state == 10) {
                // While a unit loads, the run stops; that unit's onUnitResult reposts it.
                return
            }
            if (item.isSkipped) {
                unitIndex++
                i++
                continue
            }
            val isReadyOnly = item.isAvailable()
            // A ready unit that the request accepts ends the walk and raises the floor; one it
            // rejects is destroyed and then reloaded below.
            if (isReadyOnly) {
                if (request.isRequestAllowed(item.loadRequest)) {
                    controller.notifyListener(item, this)
                    controller.applyRequestFloor(item.loadRequest.costPerMille)
                    if (firstLoadIndex >= 0) firstLoadIndex = unitIndex
                    break
                }

                item.log("The ad will be destroyed due to a change in the requested ad size.", Log.DEBUG)
                item.destroy()
            }

            // Starting a load clears the unit's previous error and ad and marks it loading before
            // the adapter is initialized with the unit as its callback.
            if (item.state != 10) {
                item.error = null
                item.ad = null
                item.state = 10

                item.loadRequest.prepareRequest(request)
                item.loadRequest.setLoadCallback(item)
                item.loadRequest.initAdapter()
            }

            controller.notifyListener(item, this)
            return
        }

        // In sequential mode, walking past the last unit resets firstLoadIndex to 0.
        if (firstLoadIndex >= 0 && unitIndex >= units.size) {
            firstLoadIndex = 0
        }
        notifyController(controller)
    }

    fun notifyController(controller: LoadController) {
        unitIndex = units.size

        // The verbose log prints one character per unit, taken from its state code or, for other
        // states, whether it is available (+), has no error (*) or has failed (-).
        if (isLoggable(Log.VERBOSE) && units.isNotEmpty()) {
            val statuses = StringBuilder()
            units.forEach { unit ->
                statuses.append(
                    when (unit.state) {
                        16 -> '>'
                        15 -> '_'
                        10 -> '~'
                        1 -> '_'
                        else -> if (unit.isAvailable()) '+' else if (unit.error == null) '*' else '-'
                    }
                )
            }

            log(statuses.toString(), Log.VERBOSE)
        }

        controller.completeLoad()
    }

    override fun onUnitResult(task: AdUnit, success: Boolean) {
        val controller = controller ?: return

        val oldIndex = unitIndex
        // A success keeps the index, so the reposted run finds the unit ready and stops there,
        // unless the ad is a BidAd, which is rejected with an error instead.
        if (success) {
            val bid = task.ad
            if (bid is BidAd) {
                val error = AdError(10, "Bid Ad not supported in the processing")
                if (task.isLoggable(Log.ERROR)) {
                    task.log("${bid.sourceName}: $error", Log.ERROR)
                }
                task.destroy()
                task.applyError(error, true)
                controller.notifyListener(task, this)
            } else {
                controller.applyRequestFloor(task.loadRequest.costPerMille)
            }
        } else if (oldIndex < units.size && units[oldIndex] === task) {
            unitIndex = oldIndex + 1
            controller.notifyListener(task, this)
        }

        // run is reposted only while the walk is still in progress.
        if (oldIndex < units.size) {
            MainThread.post(this)
        }
    }
}
