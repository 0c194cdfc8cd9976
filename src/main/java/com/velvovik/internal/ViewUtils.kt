package com.velvovik.internal

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import ads.AdSize
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.LogTagProvider
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.sdk.base.MainThread
import org.json.JSONObject

/** Helpers shared across the SDK. */
internal object ViewUtils {
    /**
     * Reads the first bid of the first seat of an OpenRTB 2.x bid response; null when the response
     * holds no bid. [auctionId] is the id of the bid request, which the notice macros may ask for.
     */
    @JvmStatic
    fun parseBidResponse(json: JSONObject, auctionId: String): BidResponse? {
        // Only the first seat and its first bid are read. Later seats and bids are ignored,
        // whatever their price.
        val seatBid = json.optJSONArray("seatbid")?.optJSONObject(0) ?: return null
        val bid = seatBid.optJSONArray("bid")?.optJSONObject(0) ?: return null
        return BidResponse(json, seatBid, bid, auctionId)
    }

    /**
     * Logs a response body in debug mode. Logcat cuts long lines, so the body is written in parts of
     * at most 3000 characters.
     */
    @JvmStatic
    fun logBody(source: LogTagProvider, label: String, body: String) {
        // Returns before splitting, so nothing is built when verbose logging is off.
        if (!AdLog.isLoggable(source, Log.VERBOSE)) return
        var start = 0
        while (start < body.length) {
            // A 7000-character body logs as 3000, 3000 and 1000 characters; an empty body logs
            // nothing.
            val end = minOf(body.length, start + 3000)
            AdLog.log(source, "$label: ${body.substring(start, end)}", Log.VERBOSE)
            start = end
        }
    }

    /**
     * Runs [task] on the main thread after what is already posted there, such as the dismiss
     * listener the consent flow has just reported to.
     */
    @JvmStatic
    fun scheduleWatchdog(task: Runnable) {
        MainThread.post(task)
    }

    /** A view's layout params of the pixel size of [size]. */
    @JvmStatic
    fun createLayoutParams(size: AdSize, context: Context?): ViewGroup.LayoutParams {
        // Without a context, density 1 is assumed, so dp values pass as pixels. For example,
        // 320x50 at density 2.75 gives 880x137; fractions are truncated.
        val density = context?.resources?.displayMetrics?.density ?: 1f
        return ViewGroup.LayoutParams((size.width * density).toInt(), (size.height * density).toInt())
    }

    /** Layout params that wrap the ad; a size of type 3 (not a standard one) fills the width. */
    @JvmStatic
    fun createWrapLayoutParams(size: AdSize, context: Context?, sizeType: Int): ViewGroup.LayoutParams =
        ViewGroup.LayoutParams(
            if (sizeType == 3) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

    /** Takes [view] out of its parent, so that it can be added to another. */
    @JvmStatic
    fun detachFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
