package com.velvovik.internal.main

import com.velvovik.internal.JsonWriter
import com.velvovik.internal.content.AdInfo
import com.velvovik.sdk.AdFormat

/** An analytics event: its fields are written, then it is run to send them. */
internal interface StatEvent : Runnable {
    /**
     * Fields are written through json, then run() sends them, as AdEvent does.
     */
    val json: JsonWriter
    val writer: JsonWriter

    fun setFormat(format: AdFormat)

    fun attach(info: AdInfo?, extra: Any?)

    fun putLong(key: String, value: Long)

    fun putString(key: String, value: String)

    fun handle(info: AdInfo?, extra: Any?)
}
