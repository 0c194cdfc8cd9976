/*
 * Request.Builder and Response extensions that make every call uncached, JSON-encoded and, where
 * asked, gzip-compressed in both directions. Synchronous and queued sends share the same headers
 * and debug logging but hand the call to the shared client differently.
 */
package com.velvovik.internal.http

import com.velvovik.internal.ErrorLogger
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.AdLog
import com.velvovik.mediation.LogTagProvider
import com.velvovik.mediation.api.MediationApi
import okhttp3.Callback
import okhttp3.CacheControl
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import android.util.Log

internal fun Request.Builder.addUserAgent(): Request.Builder {
    val userAgent = ServiceLocator.appInfo.userAgent
    // With no known user agent, the builder is returned unchanged and the client's default header
    // stays.
    return if (userAgent == null) this else header("User-Agent", userAgent)
}

internal fun Request.Builder.executeRequest(logger: LogTagProvider): Response {
    header("Accept-Language", "en-US")
    header("Accept-Charset", "UTF-8")
    // Forces a network fetch so a cached reply never answers a call.
    cacheControl(CacheControl.FORCE_NETWORK)
    val fullRequest = build()
    if (MediationApi.settings.isDebug()) {
        AdLog.write(logger, "(D) Request: ${fullRequest.url()}", Log.VERBOSE)
    }
    // Blocks the calling thread until the reply arrives; the caller owns the response and must
    // close it.
    return ServiceLocator.httpClient.newCall(fullRequest).execute()
}

internal fun Response.readBody(): String? {
    val logger = ServiceLocator.logger
    if (AdLog.isLoggable(logger, Log.VERBOSE)) {
        AdLog.write(
            logger,
            "Http response ${code()} from ${request().url().host()}" +
                    " [${System.currentTimeMillis() - sentRequestAtMillis()} ms]",
            Log.VERBOSE
        )
    }
    // A response without a body yields null, not an empty string.
    val responseBody = body() ?: return null
    // Only an exact "gzip" value triggers manual decoding; other encodings fall through to
    // string().
    return if (header("content-encoding") == "gzip") {
        var bytes = responseBody.bytes()
        // Decompress only when the body starts with the gzip magic bytes
        if (bytes.size >= 2 && bytes[0] == 31.toByte() && bytes[1] == (-117).toByte()) {
            val byteArray = ByteArrayOutputStream()
            GZIPInputStream(ByteArrayInputStream(bytes)).use { input ->
                val buffer = ByteArray(1024)
                var len: Int
                while (true) {
                    len = input.read(buffer)
                    // read returns -1 at end of stream; a 0 also ends the loop.
                    if (len <= 0) break
                    byteArray.write(buffer, 0, len)
                }
            }
            bytes = byteArray.toByteArray()
        }
        // Uses the charset from the content type when present, otherwise UTF-8.
        val charset = responseBody.contentType()?.charset(Charsets.UTF_8) ?: Charsets.UTF_8
        String(bytes, charset)
    } else {
        responseBody.string()
    }
}

internal fun Request.Builder.enqueueRequest(callback: Callback, logger: LogTagProvider) {
    header("Accept-Language", "en-US")
    header("Accept-Charset", "UTF-8")
    cacheControl(CacheControl.FORCE_NETWORK)
    val fullRequest = build()
    if (MediationApi.settings.isDebug()) {
        AdLog.write(logger, "(D) Request: ${fullRequest.url()}", Log.VERBOSE)
    }
    ServiceLocator.httpClient.newCall(fullRequest).enqueue(callback)
}

/**
 * If compression throws, the error is logged and the plain bytes are sent without a
 * Content-Encoding header, because the header is set only after gzip succeeds.
 */
internal fun Request.Builder.setJsonBody(body: String, gzip: Boolean) {
    var bytes = body.toByteArray()
    if (gzip) {
        val logger = ServiceLocator.logger
        try {
            bytes = bytes.gzip()
            header("Content-Encoding", "gzip")
        } catch (e: Throwable) {
            ErrorLogger.log(e, StringBuilder("GZip body "), logger, Log.ERROR)
        }
    }
    header("Content-Type", "application/json; charset=utf-8")
    header("Accept", "application/json")
    // No media type is given to the body, so the Content-Type header set above is the one sent.
    post(RequestBody.create(null, bytes))
}
