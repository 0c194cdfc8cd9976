/*
 * Holds the ConnectivityManager after attach and answers connectivity queries from it; each time a
 * default network becomes available, it flushes the retry queue.
 */
package com.velvovik.internal.services

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/** Whether the device has a connection; tells the retry queue when one comes back. */
internal class ConnectivityService {
    private var manager: ConnectivityManager? = null

    val isConnected: Boolean
        get() {
            // Before attach, or when the service is missing, the device counts as connected so
            // callers don't stall.
            val connectivity = manager ?: return true
            @Suppress("DEPRECATION")
            return connectivity.activeNetworkInfo?.isConnected == true
        }

    fun attach(context: Context) {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        manager = connectivity
        connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Fires on every network that becomes available, not only the first one.
                ServiceLocator.retryQueue.flush()
            }
        })
    }
}
