package com.velvovik.internal.services

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** The kind of the device's network connection. */
internal class NetworkInfo {
    /** The OpenRTB connection type: 1 ethernet, 2 wifi, 3 cellular, 0 unknown or none. */
    fun getConnectionType(): Int {
        val manager = ServiceLocator.contextService.getApplication()
            ?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return 0
        // With no active network, getNetworkCapabilities gives null, which reads as 0.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return 0
        return when {
            // A network reporting several transports takes the first match in this order.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 1
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 2
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 3
            else -> 0
        }
    }
}
