/*
 * Wraps each call and resends the request once when the first try fails with an EOF, a reset
 * connection, a refused HTTP/2 stream or a shut-down connection.
 */
package com.velvovik.internal.http

import okhttp3.Interceptor
import okhttp3.Response
import java.io.EOFException
import java.io.IOException
import java.net.SocketException
import javax.net.ssl.SSLException
import okhttp3.internal.http2.ConnectionShutdownException
import okhttp3.internal.http2.StreamResetException

internal class RetryInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            return chain.proceed(request)
        } catch (e: Throwable) {
            // Message checks are substring matches, so other socket or SSL errors are rethrown.
            if (e is EOFException ||
                e.cause is EOFException ||
                e is SocketException && e.message?.contains("Connection reset") == true ||
                e is StreamResetException && e.message?.contains("REFUSED_STREAM") == true ||
                e is ConnectionShutdownException ||
                e is SSLException && e.message?.contains("Connection reset by peer") == true
            ) {
                // Only one extra try: a failure here propagates to the caller.
                return chain.proceed(request)
            }
            throw e
        }
    }
}
