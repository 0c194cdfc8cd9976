package com.velvovik.mediation.bidding

import org.json.JSONObject
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The bid of an OpenRTB 2.x bid response: the first bid of the first seat, with the currency of the
 * response. Its markup and notice URLs may hold the OpenRTB substitution macros, which [applyMacros]
 * replaces.
 */
class BidResponse(
    private val response: JSONObject,
    private val seatBid: JSONObject,
    private val bid: JSONObject,
    private val auctionId: String
) {
    /** The bid's CPM; 0 when the bid has none. */
    fun getPrice(): Double = bid.optDouble("price", 0.0)

    /** The ad markup ("adm"); empty when the bid has none. */
    fun getMarkup(): String = bid.optString("adm")

    /** The currency of the bid ("cur"); empty when the response names none, which means USD. */
    fun getCurrency(): String = response.optString("cur")

    /**
     * An empty crid becomes null, while the markup and the currency stay empty strings.
     */
    fun getCreativeId(): String? = bid.optString("crid").takeIf { it.isNotEmpty() }

    /** The win notice URL ("nurl") for the clearing [price]; null when the bid has none. */
    fun getWinNotice(price: Double): String? = notice("nurl", price, "")

    /** The billing URL ("burl") for the clearing [price]; null when the bid has none. */
    fun getBillingUrl(price: Double): String? = notice("burl", price, "")

    /** The loss notice URL ("lurl") with the loss [reason] and the winning [price]; null when none. */
    fun getLossNotice(reason: Int, price: Double): String? = notice("lurl", price, reason.toString())

    /**
     * Replaces the OpenRTB macros in [text]: ${AUCTION_PRICE} with [price], ${AUCTION_MIN_TO_WIN}
     * with [minToWin], ${AUCTION_LOSS} with [lossReason], and the ids and currency of the auction
     * with those of this bid.
     */
    fun applyMacros(text: String, price: Double, minToWin: Double, lossReason: String): String? {
        var result = text
        for ((macro, value) in arrayOf(
            "AUCTION_ID" to auctionId,
            "AUCTION_BID_ID" to response.optString("bidid"),
            "AUCTION_IMP_ID" to bid.optString("impid"),
            "AUCTION_SEAT_ID" to seatBid.optString("seat"),
            "AUCTION_AD_ID" to bid.optString("adid"),
            "AUCTION_PRICE" to formatPrice(price),
            "AUCTION_CURRENCY" to getCurrency().ifEmpty { "USD" },
            "AUCTION_MIN_TO_WIN" to formatPrice(minToWin),
            "AUCTION_LOSS" to lossReason
        )) {
            // Macros are replaced in the array's order; "${AUCTION_PRICE}" becomes "1.25" for a
            // price of 1.25, and a macro missing from the text leaves it unchanged.
            result = result.replace("\${$macro}", value)
        }
        return result
    }

    /** The bid object itself, for fields of a network's own extension. */
    fun toJson(): JSONObject? = bid

    private fun notice(key: String, price: Double, lossReason: String): String? {
        val url = bid.optString(key)
        if (url.isEmpty()) return null
        // A notice passes the one [price] as both the clearing price and the minimum to win.
        return applyMacros(url, price, price, lossReason)
    }

    /**
     * The double's exact binary value is rounded to six decimals and trailing zeros are dropped,
     * with no exponent: 0.1 gives "0.1", 2.0 gives "2", 0.0000004 gives "0". A NaN or infinite
     * price throws NumberFormatException.
     */
    private fun formatPrice(price: Double): String =
        BigDecimal(price).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
