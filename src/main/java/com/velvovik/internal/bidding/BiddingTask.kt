/*
 * Runs one bidding round over a fixed array of bid units on behalf of a LoadController. The
 * constructor points each unit's holder back at this task, and run does nothing until a controller
 * is set. run reuses cached bids the request still allows and asks every other unit for a fresh
 * bid, using one auction id and the controller's floor. It hands over to the waterfall once no
 * unit is pending. Unit results raise the floor, and a finished round schedules the waterfall on
 * the main thread. onWon and onWinnerSelected send loss notices to the units.
 */
package com.velvovik.internal.bidding

import android.util.Log
import com.velvovik.internal.mediation.AdUnit
import com.velvovik.internal.mediation.LoadController
import com.velvovik.internal.mediation.UnitHandler
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainThread
import java.lang.ref.WeakReference
import java.util.UUID

internal class BiddingTask(
	@JvmField val units: Array<BidRequestCore>,
	@JvmField var priority: Int
) : UnitHandler, Runnable {

	@JvmField
	var isLoading: Boolean = false

	@JvmField
	var controller: LoadController? = null

	fun findBestUnit(): AdUnit? {
			var unit: AdUnit? = null
			for (it in units) {
				if (!it.isAvailable()) continue
				// Keeps the available unit with the highest costPerMille, and on a tie the later
				// unit wins, because only a strictly higher current best is kept. Example: prices
				// 1.0, 2.0 and 2.0 pick the third unit.
				if (unit == null || !(unit.loadRequest.costPerMille > it.loadRequest.costPerMille)) {
					unit = it
				}
			}
			return unit
		}

	override fun getUnitCount(): Int = units.size

	override fun getLogTag(): String = (controller?.getLogTag() ?: "Unlinked") + " > Bidding"

	init {
		for (i in units.indices) {
			// Units reach this task through the holder, and a weak reference there does not keep
			// the task alive.
			units[i].holder.reference = WeakReference(this)
		}
	}

	override fun getUnit(index: Int): AdUnit {
		return units[index]
	}

	fun isFinished(): Boolean = when {
			isLoading -> false
			else -> {
				var finished = true
				for (it in units) {
					// A unit in state 10 counts as pending, so the round is not finished.
					if (it.state == 10) {
						finished = false
						break
					}
				}
				finished
			}
		}

	override fun onWon(winner: AdUnit, finished: AdUnit?) {
		val winner = winner as BidRequestCore
		// The winner's clearing price is the highest price among the finished unit and the other
		// available units, and its rank is that price's source id. With neither, they are 0.0 and
		// 33. Example: finished at 1.5 and another unit at 2.0 give 2.0 and that unit's source id.
		var valuePrice = finished?.loadRequest?.costPerMille ?: 0.0
		var valueRank = finished?.ad?.sourceId ?: 33
		for (it in units) {
			if (it === winner || !it.isAvailable()) continue

			val price = it.loadRequest.costPerMille
			if (valuePrice < price) {
				valueRank = it.sourceId
				valuePrice = price
			}

			// Each other available unit gets reason 102 with the winner's own price and source id.
			it.notifyLoss(102, winner.loadRequest.costPerMille, winner.sourceId)
		}
		winner.price = valuePrice
		winner.rank = valueRank
	}

	override fun onWinnerSelected(winner: AdUnit) {
		val price = winner.loadRequest.costPerMille
		val rank = winner.sourceId
		units.forEach {
			// Every unit in the array gets reason 103, including the winner if it is there.
			it.notifyLoss(103, price, rank)
		}
	}

	/**
	 * Each early skip clears isLoading and moves on to the waterfall, except a postponed flow, which
	 * returns with isLoading unchanged.
	 */
	override fun run() {
		val controller = this.controller ?: return
		val request = controller.request
		if (request == null) {
			AdLog.log(this, "Skip with no load params", Log.DEBUG)
			isLoading = false
			controller.requestWaterfall()
			return
		}
		if (units.isEmpty()) {
			AdLog.log(this, "Skip empty request", Log.VERBOSE)
			isLoading = false
			controller.requestWaterfall()
			return
		}
		if (priority != controller.priority) {
			AdLog.log(this, "Skip low priority request", Log.VERBOSE)
			isLoading = false
			controller.requestWaterfall()
			return
		}
		if (request.unitId != "Core") {
			if (ServiceLocator.isPostponed(this)) {
				AdLog.log(this, "Flow was postponed", Log.VERBOSE)
				return
			}
		}
		// Size type 3 on a banner request limits the round to units whose format is native.
		val requestThinSize = request is MediationBannerAdRequest && request.getSizeType() == 3
		val auctionId = UUID.randomUUID().toString()
		for (unit in units) {
			if (unit.isSkipped) continue
			if (requestThinSize && unit.loadRequest.format != AdFormat.NATIVE) {
				AdLog.log(unit, "Skip as not intended for Thin banner size", Log.DEBUG)
				continue
			}
			// A cached bid the request still allows is reported and raises the floor with no new
			// request. One it no longer allows is reset and bid again.
			if (unit.isAvailable()) {
				if (request.isRequestAllowed(unit.loadRequest)) {
					val ad = unit.ad
					if (ad != null && AdLog.isLoggable(unit, Log.DEBUG)) {
						val demand = "$" + ServiceLocator.priceFormat.format(unit.loadRequest.costPerMille)
						AdLog.log(unit, "${ad.sourceName}: Cached Bid $demand", Log.DEBUG)
					}
					controller.notifyListener(unit, this)
					controller.applyRequestFloor(unit.loadRequest.costPerMille)
					continue
				} else {
					AdLog.log(unit, "The ad will be destroyed due to a change in the requested ad size.", Log.DEBUG)
					unit.reset()
				}
			}

			// The floor read here already includes cached bids from earlier units in the array, so
			// later units bid against it.
			unit.requestBid(request, auctionId, controller.floor)
			controller.notifyListener(unit, this)
		}
		// isLoading is cleared before the check, because isFinished reports false while it is set.
		isLoading = false

		if (isFinished()) {
			controller.requestWaterfall()
		}
	}

	override fun onUnitResult(task: AdUnit, success: Boolean) {
		val controller = this.controller ?: return
		controller.notifyListener(task, this)
		controller.applyRequestFloor(task.loadRequest.costPerMille)

		if (isFinished()) {
			MainThread.post { completeBid(controller, task) }
		}
	}

	companion object {
		private fun completeBid(controller: LoadController, task: AdUnit) {
			controller.applyRequestFloor(task.loadRequest.costPerMille)
			controller.requestWaterfall()
		}
	}
}
