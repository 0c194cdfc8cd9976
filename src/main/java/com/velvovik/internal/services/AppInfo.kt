package com.velvovik.internal.services

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import java.net.Inet6Address
import java.net.NetworkInterface

/** What the SDK tells servers about the app. */
internal class AppInfo {
    /** "<app name>_<version>", as the builder's withApp sets it. */
    @JvmField var name: String? = null
    /**
     * Read once when this object is created. Null when the property is not set.
     */
    @JvmField var userAgent: String? = System.getProperty("http.agent")

    /** The app's label. */
    val appName: String?
        get() = ServiceLocator.contextService.getApplication()?.let { it.applicationInfo.loadLabel(it.packageManager).toString() }

    // What the bid requests tell about the device and the app.

    private val deviceIds = DeviceIds()

    /** OpenRTB device type: 5 for a tablet (smallest width of 600 dp or more), 4 for a phone. */
    val deviceType: Int
        get() = if (context().resources.configuration.smallestScreenWidthDp >= 600) 5 else 4

    /** 3 when the user allows ad tracking, 2 when the user limits it, 0 while it is unknown. */
    val trackingStatus: Int
        get() = when (deviceIds.limitAdTracking) {
            false -> 3
            true -> 2
            null -> 0
        }

    val advertisingId: String?
        get() = deviceIds.advertisingId

    val appSetId: String?
        get() = deviceIds.appSetId

    /** 1 when the app set id is this app's, 2 when it is shared by the apps of its developer. */
    val appSetIdScope: Int
        get() = deviceIds.appSetIdScope

    /** A public IPv4 address of the device's network interfaces; null when it has none. */
    val ip: String?
        get() = publicAddress(false)

    /** A public IPv6 address of the device's network interfaces; null when it has none. */
    val ipv6: String?
        get() = publicAddress(true)

    /** The name of the mobile network operator; empty or null without one. */
    val carrier: String?
        get() = telephony()?.networkOperatorName

    /** The operator's mobile country and network codes as "310-260"; null without a mobile network. */
    val mccmnc: String?
        get() = telephony()?.networkOperator?.takeIf { it.length > 3 }
            ?.let { it.substring(0, 3) + "-" + it.substring(3) }

    /** 1 when the app permits no cleartext traffic, so ads must come over HTTPS; 0 otherwise. */
    val secure: Int
        get() = if (NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted) 0 else 1

    /** The app's version name. */
    val appVersion: String?
        get() = try {
            // versionName itself may be null.
            context().packageManager.getPackageInfo(context().packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }

    /** The package of the store that installed the app; null when unknown. */
    val installerPackage: String?
        get() = try {
            val context = context()
            // getInstallSourceInfo needs API 30. Older devices use the deprecated call. Either
            // way, an unknown package or an exception gives null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(context.packageName)
            }
        } catch (e: Exception) {
            null
        }

    /** The app's Google Play page, when Google Play installed the app. */
    val storeUrl: String?
        get() = if (installerPackage == "com.android.vending")
            "https://play.google.com/store/apps/details?id=" + context().packageName else null

    /** The app's IAB content categories; null when not set. */
    @JvmField var categories: List<String>? = null

    /** The IAB categories, advertiser domains and app bundles the app blocks; null when not set. */
    @JvmField var blockedCategories: List<String>? = null
    @JvmField var blockedAdvertisers: List<String>? = null
    @JvmField var blockedApps: List<String>? = null

    /** The app's publisher as bid requests name it; null when not set. */
    @JvmField var publisherId: String? = null
    @JvmField var publisherName: String? = null

    /** The user id the app set. */
    fun getUserId(): String? = ServiceLocator.settings.userId

    /**
     * Looked up on each call.
     */
    private fun context(): Context = ServiceLocator.contextService.getContext()

    /**
     * Null when the device has no telephony service.
     */
    private fun telephony(): TelephonyManager? =
        context().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

    private fun publicAddress(ipv6: Boolean): String? {
        // A null interface list gives null.
        for (network in NetworkInterface.getNetworkInterfaces() ?: return null) {
            // Interfaces that are down or loopback are skipped.
            if (!network.isUp || network.isLoopback) continue
            for (address in network.inetAddresses) {
                // The first address of the requested family that is not loopback, link-local,
                // site-local or wildcard wins, so interface order decides.
                if (address.isLoopbackAddress || address.isLinkLocalAddress || address.isSiteLocalAddress
                    || address.isAnyLocalAddress || (address is Inet6Address) != ipv6
                    // Unique local IPv6 addresses (fc00::/7) are private too
                    || (address is Inet6Address && (address.address[0].toInt() and 0xfe) == 0xfc)
                ) continue
                // Strips an IPv6 scope, so "2001:db8::1%wlan0" becomes "2001:db8::1".
                return address.hostAddress?.substringBefore('%')
            }
        }
        return null
    }
}
