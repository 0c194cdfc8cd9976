/*
 * Runs ad content loads one after another. requestLoad either makes the request active and starts
 * its adapter, or queues it. onRequestCompleted then takes the next queued request that still has
 * a loader and posts its load to the UI thread. An error in a format that does not keep the queue
 * flushes everything through failPending. One lock guards the active request, the queue and the
 * native loaders held until they finish.
 */
package com.velvovik.internal.content

import android.util.Log
import ads.AdError2
import com.velvovik.internal.main.MainAdAdapter
import com.velvovik.internal.main.MainAdSettings
import com.velvovik.mediation.AdLog
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainThread

/**
 * Queue is used to maintain a sequence of ad requests 
 * and avoid making several loading requests at the same time.
 */
internal class LoadQueue {

    private val lock = Any()
    private var activeRequest: AdUnitRequest? = null
    private var pendingRequests = ArrayDeque<AdUnitRequest>()
    private var pendingLoaders = ArrayList<AdContentLoader>()

    /**
     * Removes all requests from previous loaders and informs them of an error.
     */
    fun failPending(error: AdError2) {
        // The collections are swapped under the lock and the requests are notified after it is
        // released. Only queued requests receive the error; the active one is just dropped from
        // tracking.
        val (requests, loaders) = synchronized(lock) {
            val requests = pendingRequests
            pendingRequests = ArrayDeque()
            val loaders = pendingLoaders
            pendingLoaders = ArrayList()
            activeRequest = null
            requests to loaders
        }

        requests.forEach {
            it.handleError(error)
        }
        loaders.clear()
    }

    fun onRequestCompleted(completedRequest: AdUnitRequest, error: AdError2?, loader: AdContentLoader?) {
        if (error != null && !completedRequest.format.keepsQueue()) {
            failPending(error)
            return
        }
        synchronized(lock) {
            if (loader != null) {
                pendingLoaders.remove(loader)
            }
            val active = activeRequest
            // The queue advances only when nothing was active or the finished request is the
            // active one.
            if (active == null || completedRequest === active) {
                activeRequest = null
                var nextContent: AdContentLoader? = null
                var nextRequest: AdUnitRequest? = null
                // Queued requests whose load callback is not an AdContentLoader are dropped
                // without notice.
                while (pendingRequests.isNotEmpty() && nextContent == null) {
                    nextRequest = pendingRequests.removeFirst()
                    nextContent = nextRequest.getLoadCallback() as? AdContentLoader
                }
                val nextLoader = nextContent
                if (nextLoader != null) {
                    activeRequest = nextRequest
                    AdLog.log(nextLoader,
                        "Load queue continue, left ${pendingRequests.size}", Log.VERBOSE)
                    // Run next Ad content loading in UI thread
                    MainThread.postToUi(Runnable {
                        // activeRequest is already nextRequest, so requestLoad takes its
                        // same-request path and starts the load instead of queueing it.
                        requestLoad(nextLoader, MainAdSettings.getAdapter(nextLoader.request.casId))
                    })
                    return
                }
                AdLog.log(completedRequest,
                    "Load queue done", Log.VERBOSE)
                pendingLoaders.clear()
                return
            }
            AdLog.log(completedRequest,
                "Load queue completed not active request", Log.VERBOSE)
            // A finished request that was not active is removed so it is never started later.
            pendingRequests.remove(completedRequest)
        }
    }

    fun requestLoad(loader: AdContentLoader, mainAd: MainAdAdapter) {
        val request: AdUnitRequest = loader.request
        val isNative = request.format === AdFormat.NATIVE
        // Set before locking so a queued request already carries its loader when
        // onRequestCompleted reads getLoadCallback.
        request.setLoadCallback(loader)

        synchronized(lock) {
            if (activeRequest == null) {
                activeRequest = request
                if (isNative) pendingLoaders.add(loader)
            } else if (activeRequest !== request) {
                // A request already in the queue is not added twice.
                if (!pendingRequests.contains(request)) {
                    pendingRequests.add(request)
                    if (isNative) pendingLoaders.add(loader)
                }
                AdLog.log(request,
                    "Another ad is already in the process of loading. The next loading will continue after the current one is completed. In queue ${pendingRequests.size}",
                    Log.DEBUG)
                return
            }
        }
        try {
            request.setLoadCallback(loader)
            request.initAdapter()
        } catch (e: Throwable) {
            // Any failure while starting the adapter is reported to the loader as a code 0
            // LoadException, and no load event is sent.
            loader.onLoadFailed(request, LoadException("Load ad content", e))
            return
        }
        loader.sendLoadEvent(mainAd)
    }
}
