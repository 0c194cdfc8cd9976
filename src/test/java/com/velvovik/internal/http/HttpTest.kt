/*
 * Tests the gzip helper and RetryInterceptor against MockWebServer, which answers with the queued
 * responses in order.
 */
package com.velvovik.internal.http

import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Test

class HttpTest {
    @Test
    fun gzipGivesBytesThatInflateBack() {
        val body = "{\"id\":\"demo\"}".toByteArray()
        val packed = body.gzip()
        // Every gzip stream starts with the byte 31 (0x1f), so this checks the output is gzip
        // before it is inflated back.
        assertEquals(31, packed[0].toInt())
        assertEquals(body.toList(), GZIPInputStream(ByteArrayInputStream(packed)).readBytes().toList())
    }

    @Test
    fun retryInterceptorRetriesOnceAfterDroppedConnection() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
            server.enqueue(MockResponse().setBody("ok"))
            // OkHttp's own retry is off, so a second request can only come from RetryInterceptor.
            val client = OkHttpClient.Builder().retryOnConnectionFailure(false)
                .addInterceptor(RetryInterceptor()).build()
            val response = client.newCall(Request.Builder().url(server.url("/")).build()).execute()
            assertEquals("ok", response.body()!!.string())
            // One dropped attempt plus one retry gives exactly two requests at the server.
            assertEquals(2, server.requestCount)
        }
    }

    @Test(expected = IOException::class)
    fun retryInterceptorPassesOnTheSecondFailure() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
            // Both queued responses drop the connection, so the single retry also fails and the
            // IOException reaches execute.
            server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))
            val client = OkHttpClient.Builder().retryOnConnectionFailure(false)
                .addInterceptor(RetryInterceptor()).build()
            client.newCall(Request.Builder().url(server.url("/")).build()).execute()
        }
    }
}
