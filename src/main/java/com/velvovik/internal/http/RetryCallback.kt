/*
 * Sends a queued request and resends it after network failures. While the retry queue reports a
 * connection, resends are posted to the main thread with a delay that grows fourfold. Otherwise
 * the callback waits in that queue, keeping its delay. Any reply, whatever its status code, ends
 * the retries.
 */
package com.velvovik.internal.http

import android.util.Log
import com.velvovik.internal.TextUtils
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.LogTagProvider
import com.velvovik.sdk.base.MainThread
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

internal class RetryCallback(
    var builder: Request.Builder?,
    val logger: LogTagProvider,
    var retryDelay: Int = 0
) : Runnable, Callback {

    override fun run() {
        val b = builder
        if (b != null) {
            // Clearing the builder first makes each scheduled run send at most once; onFailure
            // sets it again for the next try.
            builder = null
            b.enqueueRequest(this, logger)
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        val url = call.request().url()
        AdLog.write(
            logger,
            TextUtils.padded("Http response error from ${url.host()}", ' ')
                .append(Log.getStackTraceString(e))
                .toString(),
            Log.VERBOSE
        )

        // A delay of 0 turns retries off. Starting at 1000 ms, tries wait 1000, 4000, 16000 and
        // 64000 ms, and 256000 is out of range, so retries stop.
        if (retryDelay in 1..150000) {
            builder = call.request().newBuilder()
            // Retry later with a growing delay, or wait in the queue until it lets requests through
            if (ServiceLocator.retryQueue.isConnected()) {
                MainThread.handler.postDelayed(this, retryDelay.toLong())
                retryDelay *= 4
            } else {
                ServiceLocator.retryQueue.enqueue(this)
            }
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val url = call.request().url()
        AdLog.write(logger, "Http response ${response.code()} from ${url.host()}", Log.VERBOSE)
        // Only the code is logged and the body is closed to free the connection; error statuses
        // are not retried.
        response.body()?.close()
    }
}
