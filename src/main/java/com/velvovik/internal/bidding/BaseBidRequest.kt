/*
 * Runs one bidding round for an ad source over HTTP and then reports the outcome to the auction.
 * requestBid resets state and obtains a signal, either cached or from the adapter through
 * onSuccess/onError. onSuccess starts performFetch on a background thread, and handleResponse
 * validates status, price, markup and currency before a bid is stored with a five-minute expiry.
 * The auction then calls loadContent on a win or notifyLoss on a loss; each sends its notice and
 * ends with reset, which clears auctionId, signalData, currentBid, the markup and the request's
 * cost. Every fetch or parse failure goes through handleException to request.handleError.
 */
package com.velvovik.internal.bidding

import android.util.Log
import ads.AdError2
import com.velvovik.internal.ViewUtils
import com.velvovik.internal.bidding.source.DisplayIoBidding
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.internal.content.LoadException
import com.velvovik.internal.http.HttpHelper
import com.velvovik.internal.http.RetryCallback as HttpTask
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.internal.mediation.MediationUnitSettings
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.api.SignalCallback
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.BidSelection
import com.velvovik.mediation.core.CoreAd
import com.velvovik.sdk.base.MainThread
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException
import kotlin.math.floor
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

@Suppress("BlockingMethodInNonBlockingContext")
internal abstract class BaseBidRequest(
    settings: MediationUnitSettings,
    request: AdUnitRequest,
    val endpoint: String
) : BidRequestCore(settings, request), SignalCallback {

    /**
     * Set by each requestBid, used when parsing the response and passed to the winning selection;
     * reset empties it.
     */
    var auctionId: String = ""
    /**
     * Last signal received; an empty value means none, and it is reused only under the
     * cache_signals setting.
     */
    var signalData: String = ""
    /**
     * Bid parsed from the last valid 200 response; it stays null before that and after reset, and
     * the win and loss notices are sent only while it is set.
     */
    var currentBid: BidResponse? = null

    @Throws(JSONException::class)
    abstract fun buildRequestBody(): String

    final override fun requestBid(
        mainRequest: AdUnitRequest,
        auctionId: String,
        costPerMille: Double
    ) {
        // Results of any earlier round are cleared first, so a failure below never leaves a stale
        // bid visible.
        adResult = null
        currentBid = null
        state = 10
        // With no endpoint there is nothing to fetch, so the round fails with code 10 before
        // touching the request or the adapter.
        if (endpoint.isEmpty()) {
            onLoadFailed(request, AdError2(10, "Endpoint not set"))
            return
        }
        // The caller's price is stored on the request because getBidFloor and the test-mode
        // fallbacks read it from there.
        request.costPerMille = costPerMille
        this.auctionId = auctionId
        request.prepareRequest(mainRequest)
        if (isBidTrackingEnabled()) {
            val track = MainAdSettings.createEvent(17, request.casId)
            track?.attach(null, request)
            track?.run()
        }

        // Cached signals are reused only when the source's "cache_signals" setting is 1; otherwise
        // the cache is dropped and the adapter is asked for fresh signals, which arrive through
        // onSuccess or onError.
        @Suppress("DEPRECATION")
        if (signalData.isNotEmpty() &&
            settings.source.settings.getInt("cache_signals", 0) == 1) {
            AdLog.log(this, "Apply signal data from cache", Log.VERBOSE)
            onSuccess(signalData)
        } else {
            signalData = ""
            request.setSignalCallback(this)
            request.initAdapter()
        }
    }

    final override fun onAdLoaded(adRequest: MediationAdRequest, loadedAd: CoreAd) {
        // The latency event is sent only when the adapter config's bid_track is above zero.
        if (isBidTrackingEnabled()) {
            val track = MainAdSettings.createEvent(18, request.casId)
            if (track != null) {
                track.attach(null, request)
                val latency = request.getLoadDuration()
                val params = track.json
                params.name("latency")
                params.value(latency)
                MainThread.execute(track)
            }
        }
        super.onAdLoaded(adRequest, loadedAd)
        // Cleared after the base class has handled the loaded ad.
        ad = null
    }

    /**
     * False only for DisplayIoBidding; the flag is passed to HttpHelper.writeBody for every fetch.
     */
    open fun isStandardSource(): Boolean = this !is DisplayIoBidding

    /**
     * Builds a request with a fixed User-Agent; the device user agent and country headers are
     * added only when those values are known.
     */
    open fun createRequest(url: String): Request.Builder = Request.Builder().url(url)
        .header("User-Agent", "AdSdk/4.5 (+https://adsdk.example/mediation)").also {
            ServiceLocator.appInfo.userAgent?.let { agent -> it.addHeader("X-Device-User-Agent", agent) }
            ServiceLocator.geoProvider.countryCode?.let { country -> it.addHeader("X-Country-Code", country) }
        }

    fun isBidTrackingEnabled(): Boolean {
        // Elvis binds tighter than the comparison, so a missing adapter or config counts as 0 and
        // disables tracking.
        return request.adapter?.config?.getInt("bid_track", 0) ?: 0 > 0
    }

    /**
     * bid_floor in the adapter config is read in hundredths, e.g. 150 gives 1.5; otherwise a
     * reported CPM of 1.237 gives floor(123.7)/100 = 1.23, and a CPM at or below 0.01 gives 0.0 in
     * test mode or 0.01 otherwise.
     */
    fun getBidFloor(): Double {
        val source = request.adapter
        val minimum = source?.config?.getInt("bid_floor", -1) ?: -1
        return floor(if (source != null && minimum >= 0) {
            minimum.toDouble()
        } else {
            val reportedCpm = request.costPerMille
            if (reportedCpm > 0.01)
                reportedCpm * 100.0
            else if (ServiceLocator.isTestMode()) return 0.0 else 1.0
        }) / 100.0
    }

    override fun onSuccess(signal: String) {
        // Kept so a later requestBid can reuse it when cache_signals is 1.
        signalData = signal
        request.setLoadCallback(this)
        // The callback and start time are set before the fetch so the load duration in onAdLoaded
        // is measured from here.
        request.loadStartTime = System.currentTimeMillis()
        // The fetch blocks, so it runs on a background thread, never on the thread that delivered
        // the signal; any failure is routed through handleException.
        MainThread.runOnBackground(this::performFetch)
    }

    private fun performFetch() {
        try {
            AdLog.log(this, "Fetch bid", Log.DEBUG)
            val body = buildRequestBody()
            // This local request is the HTTP builder and shadows the request property for the rest
            // of the block.
            val request = createRequest(endpoint)
            HttpHelper.writeBody(request, body, isStandardSource())
            handleResponse(HttpHelper.execute(request, this))
        } catch (error: Throwable) {
            // Errors from building the body, such as a JSONException, also end up here and become
            // a LoadException.
            handleException(error)
        }
    }

    /**
     * Parses the body of a response with a status code of HTTP 200, and returns the markup of the ad.
     *
     * @param bidResponse parsed model of the HTTP response.
     * @param body raw json body of the HTTP response.
     *
     * @return the markup of the ad or null when the bid has no markup.
     */
    open fun parseBidMarkup(bidResponse: BidResponse, body: String): String? {
        return extractBidMarkup(bidResponse)
    }

    open fun handleResponse(response: Response) {
        try {
            val body = HttpHelper.readBody(response)
            val status = response.code()
            // 204 means no bid and is reported as no fill before the body is inspected.
            if (status == 204) {
                request.handleError(AdError2.NO_FILL)
                return
            }
            if (status != 200) {
                // A 4xx status is reported with code 10 and any other non-200 status with code 0,
                // with the body in the message.
                val code = if (status in 400..499) 10 else 0
                request.handleError(AdError2(code, "Invalid Bid request $status $body"))
                return
            }

            if (body.isNullOrEmpty()) {
                AdLog.log(this, "Bid Response with empty json body", Log.VERBOSE)
                request.handleError(AdError2.NO_FILL)
                return
            }

            ViewUtils.logBody(this, "Response", body)

            // A body whose top-level value is not a JSON object throws here and is reported
            // through handleException.
            val json = JSONTokener(body).nextValue() as JSONObject
            val bidResponse = ViewUtils.parseBidResponse(json, auctionId)
            if (bidResponse == null) {
                // When no bid could be parsed, the nbr field is turned into a readable reason; a
                // missing or unknown value gives "No bid".
                val reason = when (json.optInt("nbr")) {
                    1 -> "Technical Error"
                    2 -> "Invalid Request"
                    3 -> "Known Web Spider"
                    4 -> "Suspected Non-Human Traffic"
                    5 -> "Cloud, Data center, or Proxy IP"
                    6 -> "Unsupported Device"
                    7 -> "Blocked Publisher or Site"
                    8 -> "Unmatched User"
                    9 -> "Daily Reader Cap Met"
                    10 -> "Daily Domain Cap Met"
                    else -> "No bid"
                }
                request.handleError(AdError2(0, reason))
                return
            }
            // Store bid response object for future use
            currentBid = bidResponse

            val price = bidResponse.getPrice()
            // Applied before validation, so even a rejected bid leaves its price on the request
            // until reset.
            request.costPerMille = price

            // A price below 0.001 is replaced by 1.0 in test mode; otherwise the bid fails with
            // reason 9.
            if (price < 0.001) {
                if (ServiceLocator.isTestMode()) {
                    request.costPerMille = 1.0
                } else {
                    failWithReason(9)
                    return
                }
            }

            val markup = parseBidMarkup(bidResponse, body)
            // The markup is stored before the currency check, so a non-USD bid is rejected only
            // after this assignment.
            request.bidResponse = markup
            if (markup.isNullOrEmpty()) {
                failWithReason(7)
                return
            }

            // An empty currency is accepted as USD.
            if (bidResponse.getCurrency().isNotEmpty() && bidResponse.getCurrency() != "USD") {
                failWithReason(10)
                return
            }
            // Bid stays valid for 5 minutes
            expiryTime = System.currentTimeMillis() + 300000
            // Success is reported only after every check above has passed.
            request.onAdLoaded(this, null)
        } catch (error: Throwable) {
            handleException(error)
        }
    }

    fun handleException(error: Throwable) {
        // Stack traces are logged only in debug mode and only for IO errors.
        if (ServiceLocator.isDebugMode() && error is IOException)
            AdLog.log(this, "(D) Network error ${Log.getStackTraceString(error)}", Log.DEBUG)
        // Connection, host, interrupted-IO and timeout errors map to NetworkError; SSL and
        // no-route errors keep only their class name; other IO errors keep their text; everything
        // else is wrapped in a LoadException.
        request.handleError(when (error) {
            is UnknownHostException, is ConnectException,
            is InterruptedIOException, is TimeoutException -> AdError2.NetworkError
            is SSLException, is NoRouteToHostException -> AdError2(0, error::class.java.simpleName)
            is IOException -> AdError2(0, error.toString())
            else -> LoadException("Fetch bid failed", error)
        })
    }

    open fun extractBidMarkup(bidResponse: BidResponse): String? {
        return bidResponse.getMarkup().takeIf { it.isNotEmpty() }
    }

    /**
     * Comes from the stored bid, so it is null before a valid response and after reset.
     */
    override fun getCreativeId(): String? = currentBid?.getCreativeId()

    override fun setCreativeId(creativeId: String) {
        // Prohibit manual change of External Creative Id
    }

    /**
     * The precision is fixed at 1 for every bidding unit and cannot be changed.
     */
    final override fun getRevenuePrecision(): Int = 1

    final override fun setRevenuePrecision(precision: Int) {
        // Prohibit manual change of Revenue Precision
    }

    override fun loadContent(selection: BidSelection, bidPrice: Double, newRank: Int) {
        // The clearing price only goes up; e.g. a price of 1.2 and a bidPrice of 1.5 give 1.5 and
        // newRank.
        if (price < bidPrice) {
            price = bidPrice
            rank = newRank
        }
        state = 10
        // With no clearing price known, 80% of the bid is used, e.g. a CPM of 2.0 gives 1.6.
        if (price < 0.0001) {
            price = request.costPerMille * 0.8
        }
        if (AdLog.isEnabled(this, Log.DEBUG)) {
            val format = ServiceLocator.priceFormat
            AdLog.log(this, "Won notice \$${format.format(request.costPerMille)}, " +
                    "clearing price \$${format.format(price)} from ${AdSourceRegistry.getAdapterById(rank).name}", Log.DEBUG)
        }
        val bid = currentBid
        if (bid != null) {
            val notice = bid.getWinNotice(price)
            if (notice != null) {
                // The win notice is sent at once, before the billing request is queued on the
                // selection.
                HttpTask(createRequest(notice), this).run()
            }
            val billUrl = bid.getBillingUrl(price)
            if (billUrl != null) {
                AdLog.log(this, "Create billing url: $billUrl", Log.VERBOSE)
                // The billing request is handed to the selection, retried first after 2000 ms,
                // rather than sent now; the win notice above is sent immediately.
                selection.setParameter("cas_bid_bill", HttpTask(createRequest(billUrl), this, 2000))
            }
            selection.setParameter("cas_bid_crid", getCreativeId())
            // Macros in the markup are filled with the bid CPM and the auction price before it is
            // handed to the selection.
            request.bidResponse?.let {
                (selection as AdUnitRequest).bidResponse =
                    bid.applyMacros(it, request.costPerMille, bidPrice, "")
            }
        }
        selection.setParameter("cas_bid_auction_id", auctionId)
        if (isBidTrackingEnabled()) {
            val track = MainAdSettings.createEvent(19, request.casId)
            if (track != null) {
                track.attach(null, request)
                MainThread.execute(track)
            }
        }

        // Ownership of the load moves to the selection; the old timeout is cancelled before a new
        // one is posted, so only one is pending.
        val loader = selection as AdUnitRequest
        loader.loaderInfo = settings
        // load_timeout is in seconds; the default of 50 gives 50000 ms.
        val timeout = settings.source.settings.getInt("load_timeout", 50) * 1000
        loader.cancelTimeout()
        MainThread.postDelayed(timeout, loader)
        selection.commit()
        // reset must run last because it clears currentBid and the markup that the steps above
        // read.
        reset()
    }

    override fun notifyLoss(reason: Int, bidPrice: Double, newRank: Int) {
        // With no stored bid there is nothing to report, so no notice or tracking event is sent.
        val bid = currentBid ?: return
        // Once the retry limit is reached, no loss notice, tracking event or reset happens.
        if (isRetryLimitReached) {
            AdLog.log(this, "Operation Notice Loss not applied", Log.DEBUG)
            return
        }
        if (price < bidPrice) {
            price = bidPrice
            rank = newRank
        }
        if (AdLog.isEnabled(this, Log.DEBUG)) {
            AdLog.log(this, "Loss notice reason $reason, won ${AdSourceRegistry.getAdapterById(rank).name}:" +
                    "\$${ServiceLocator.priceFormat.format(price)}", Log.DEBUG)
        }
        val notice = bid.getLossNotice(reason, price)
        if (notice != null) {
            HttpTask(createRequest(notice), this).run()
        }
        if (isBidTrackingEnabled()) {
            val track = MainAdSettings.createEvent(20, request.casId)
            if (track != null) {
                track.attach(null, request)
                MainThread.execute(track)
            }
        }

        // Clears the bid, so a second loss call returns at once.
        reset()
    }

    final override fun onError(error: AdError2) {
        // Only a code-0 signal failure can fall back to an empty signal. The default is on for
        // sources 15, 19, 24 and 25, and the "empty_signals" setting overrides it.
        if (error.code == 0) {
            val config = settings.source.settings
            val sourceId = config.sourceId
            // Empty signals are applied by default only for some sources
            val defaultMode = if (sourceId != 15 && sourceId != 19 && sourceId != 24 && sourceId != 25) 0 else 1
            if (config.getInt("empty_signals", defaultMode) == 1) {
                AdLog.log(this, "Apply empty signal data", Log.VERBOSE)
                onSuccess("")
                return
            }
        }
        // Any other error, or a code-0 error with empty signals off, fails the round.
        onLoadFailed(request, error)
    }

    final override fun isExpired(): Boolean {
        // No markup or an unset expiry counts as expired, just like a passed expiry time.
        return request.bidResponse == null || expiryTime == 0L ||
                expiryTime < System.currentTimeMillis()
    }

    final override fun isAvailable(): Boolean {
        // A bid without markup, or with the retry limit reached, is never available.
        if (request.bidResponse != null && !isRetryLimitReached) {
            if (expiryTime == 0L || expiryTime > System.currentTimeMillis()) {
                return true
            }
            // Listener errors are only logged so the loss notice below is still sent.
            try {
                getListener()?.onAdExpired(this)
            } catch (error: Throwable) {
                AdLog.log(this, "Expire ${Log.getStackTraceString(error)}", Log.ERROR)
            }
            // The expired bid is reported as a loss with reason 2 and no competitor; notifyLoss
            // then resets the bid, so later calls return false.
            notifyLoss(2, 0.0, 33)
        }
        return false
    }

    final override fun reset() {
        expiryTime = 0L
        auctionId = ""
        signalData = ""
        currentBid = null
        request.bidResponse = null
        request.costPerMille = 0.0
        // Subclass state is cleared before the base reset destroys the ad.
        super.reset()
    }

}
