package com.velvovik.internal.http

import okhttp3.Request

/** Prepares the SDK's own requests, such as notices to ad servers. */
internal object HttpRequestFactory {
    /** Adds the headers every request of the SDK carries: the device's user agent. */
    fun withDefaults(builder: Request.Builder): Request.Builder = builder.addUserAgent()
}

/** A notice request sent in the background when run; RetryCallback under the name AdUnitRequest uses. */
internal typealias HttpCallTask = RetryCallback
