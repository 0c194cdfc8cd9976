/*
 * The request body is set by createBody or useDefaultBody, then Task.start posts it to the
 * configured server. Each answer ends in exactly one finish call. A 200 answer is parsed, cached
 * on disk and delivered as a RemoteConfig; other status codes, I/O failures and parse errors
 * become short error strings. The body must be set before start, otherwise an empty JSON object is
 * sent.
 */
package com.velvovik.internal.services

import android.content.Context
import android.os.Build
import com.velvovik.internal.CommonUtils
import com.velvovik.internal.http.enqueueRequest
import com.velvovik.internal.http.readBody
import com.velvovik.internal.http.setJsonBody
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.RemoteConfig
import com.velvovik.internal.main.RemoteConfigLoader
import com.velvovik.internal.mediation.AdSourceRegistry
import com.velvovik.mediation.AdLog
import com.velvovik.sdk.base.MainThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Asks the configuration server for the remote configuration of the adapter's CAS ID, and gives
 * the answer to MainAdAdapter.onRemoteConfigResult on the main thread. The server's address is the
 * extra [URL_KEY] that the app sets on the builder.
 */
internal class CASRequest(context: Context, @JvmField val adapter: MainAdAdapter) {
    /**
     * Falls back to the given context when applicationContext is null; this context is used to
     * write the cache once the response arrives.
     */
    private val appContext = context.applicationContext ?: context
    /**
     * Stays empty until createBody or useDefaultBody is called; start sends whatever it holds at
     * that moment.
     */
    private var body = JSONObject()

    @JvmField val task = Task()

    /** The full body: the app, the SDK, the adapters present and the formats the app asked for. */
    fun createBody(context: Context) {
        // Starts from a fresh object, so a repeated call drops fields left over from an earlier
        // body.
        useDefaultBody()
        body.put("package", context.packageName)
        body.put("os", Build.VERSION.SDK_INT)
        body.put("adapters", AdSourceRegistry.getAdapterMask())
        // The app name is added only when it is known.
        ServiceLocator.appInfo.name?.let { body.put("app", it) }
        // The format keys already requested for this CAS ID, taken from the request store.
        body.put("formats", org.json.JSONArray(AdRequestTracker.requestedKeys(ServiceLocator.getRequestStore(), adapter.casId)))
        body.put("test", ServiceLocator.isTestMode())
    }

    fun useDefaultBody() {
        // The minimal body carries only the two fields casId and sdk.
        body = JSONObject().put("casId", adapter.casId).put("sdk", adapter.getSDKVersion())
    }

    inner class Task : Callback {
        fun start() {
            val url = ServiceLocator.getProperty(URL_KEY)
            // A missing or empty extra means no request is sent, yet the adapter still gets a
            // "Server error" result on the main thread.
            if (url.isNullOrEmpty()) {
                AdLog.log(adapter, "No configuration server set (extra '$URL_KEY')", 6)
                finish(null, "Server error")
                return
            }
            Request.Builder().url(url).apply { setJsonBody(body.toString(), false) }.enqueueRequest(this, adapter)
        }

        override fun onFailure(call: Call, e: IOException) {
            // The connectivity check decides the message: "Connection failed" while connected,
            // otherwise "Bad internet".
            finish(null, if (ServiceLocator.connectivity.isConnected) "Connection failed" else "Bad internet")
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response on every branch, including the exception path.
            response.use {
                when (val code = it.code()) {
                    200 -> try {
                        // A null body becomes an empty string, which JSONObject rejects, so the
                        // catch below reports "Server error"; a failing cache write lands there
                        // too.
                        val json = JSONObject(it.readBody() ?: "")
                        // The cache is written before delivery, under a file name derived from the
                        // CAS ID.
                        RemoteConfigLoader.writeCache(appContext, CommonUtils.fileNameFor(adapter.casId), json)
                        finish(RemoteConfig(json, "remote"), null)
                    } catch (e: Exception) {
                        finish(null, "Server error")
                    }
                    // Other codes are spelled out: for example, 503 gives "Server error" and 403
                    // gives "Server response 403".
                    404 -> finish(null, "Not registered ID")
                    in 500..599 -> finish(null, "Server error")
                    else -> finish(null, "Server response $code")
                }
            }
        }

        private fun finish(config: RemoteConfig?, error: String?) {
            // OkHttp callbacks run on its background threads, and posting keeps
            // onRemoteConfigResult on the main thread.
            MainThread.post { adapter.onRemoteConfigResult(config, error) }
        }
    }

    companion object {
        const val URL_KEY = "cas_config_url"
    }
}
