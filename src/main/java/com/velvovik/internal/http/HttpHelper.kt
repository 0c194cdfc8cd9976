package com.velvovik.internal.http

import com.velvovik.mediation.LogTagProvider
import okhttp3.Request
import okhttp3.Response

/** The request functions of HttpUtils.kt, under the names the bid requests call them by. */
internal object HttpHelper {
    /** Sets [body] as the JSON body of a POST, gzipped when [gzip] is true. */
    fun writeBody(builder: Request.Builder, body: String, gzip: Boolean) = builder.setJsonBody(body, gzip)

    /** Sends the request and blocks until the response arrives. */
    fun execute(builder: Request.Builder, logger: LogTagProvider): Response = builder.executeRequest(logger)

    /**
     * Returns null when the response has no body. A gzip body is inflated before decoding.
     */
    fun readBody(response: Response): String? = response.readBody()
}
