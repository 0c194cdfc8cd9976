package com.velvovik.internal.services

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.velvovik.mediation.AdLog
import com.velvovik.sdk.android.AdResourceIds
import com.velvovik.sdk.base.MainThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/** Loads ad images from their web address into image views. */
internal class ImageLoader {
    /** The pending load stays in the view's tag until it ends, so that a new ad can cancel it. */
    fun loadImage(view: ImageView, uri: Uri) {
        // The tag holds this call before it is enqueued, so the view already points to this load
        // when the response arrives.
        val tag = ImageLoadTag(ServiceLocator.httpClient.newCall(Request.Builder().url(uri.toString()).build()))
        view.setTag(AdResourceIds.iconLoadTagKey, tag)
        tag.request?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // On failure the tag stays on the view.
                AdLog.log(ServiceLocator, "Load image $uri failed: $e", Log.WARN)
            }

            override fun onResponse(call: Call, response: Response) {
                // decodeStream gives null for an empty or non-image body; setImageBitmap(null)
                // then clears the view.
                val bitmap = response.use { BitmapFactory.decodeStream(it.body()?.byteStream()) }
                MainThread.post {
                    // A later loadImage on the same view replaces the tag, so this older result is
                    // dropped; the check runs on the main thread, where views are set.
                    if (view.getTag(AdResourceIds.iconLoadTagKey) === tag) {
                        view.setTag(AdResourceIds.iconLoadTagKey, null)
                        view.setImageBitmap(bitmap)
                    }
                }
            }
        })
    }
}

/** The image load pending for a view. */
internal class ImageLoadTag(@JvmField var request: Call?)
