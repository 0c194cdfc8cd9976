/*
 * Loads a banner through a MaxAdView and later hands that view to the mediation layer. execute
 * maps the request's size type to a MAX format, builds an optional adaptive configuration,
 * configures the view and starts one load with auto-refresh stopped, keeping the request until
 * onAdLoaded consumes it. onAdLoaded checks that the loaded format matches the requested one,
 * resizes the view to the ad's size and reports success, after which createView returns the stored
 * view. Revenue that arrives before a listener exists is remembered and replayed as an impression
 * in createView, and destroy drops the view and destroys it on the main thread.
 */
package com.velvovik.adapters.applovin

import android.graphics.Color
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.velvovik.adapters.applovin.core.CoreAdapterRegistry
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainThread
import ads.AdError2
import cas.SdkVersions

class AppLovinBannerAdapter : AppLovinBaseAdapter(), BannerContent, MaxAdViewAdListener {

    override fun execute(request: MediationAdRequest) {
        setRequest(request)
        val bannerRequest = request.asBannerRequest()

        // Size types 0, 1 and 2 map to BANNER, LEADER and MREC; any other value reports error code
        // 10 and returns before a view is created.
        val maxFormat = when (bannerRequest.getSizeType()) {
            0 -> MaxAdFormat.BANNER
            1 -> MaxAdFormat.LEADER
            2 -> MaxAdFormat.MREC
            else -> {
                request.onError(AdError2(10, "Not supported ad size ${bannerRequest.getAdSize()}"))
                return
            }
        }

        val adSize = bannerRequest.getAdSize()

        // Only inline or adaptive sizes get a configuration: inline uses INLINE with the size's
        // height as the maximum height, adaptive uses ANCHORED with -1 for the height, and fixed
        // sizes pass null.
        val config = if (adSize.isInline() || adSize.isAdaptive()) {
            val isInline = adSize.isInline()
            MaxAdViewConfiguration.builder()
                .setAdaptiveType(
                    if (isInline) MaxAdViewConfiguration.AdaptiveType.INLINE
                    else MaxAdViewConfiguration.AdaptiveType.ANCHORED
                )
                .setAdaptiveWidth(adSize.getWidth())
                .setInlineMaximumHeight(if (isInline) adSize.getHeight() else -1) // Get max inline banner size.
                .build()
        } else {
            null
        }

        val adView = MaxAdView(request.unitId, maxFormat, config)
        request.placement?.let {
            adView.setPlacement(it)
        }
        adView.setListener(this)
        adView.setRevenueListener(this)

        adView.setBackgroundColor(Color.TRANSPARENT)

        adView.setLayoutParams(bannerRequest.getLayoutParams())
        // The raw size type, 0 to 2 at this point, travels with the view as a local extra
        // parameter.
        adView.setLocalExtraParameter("cas_banner_size_id", bannerRequest.getSizeType())

        adView.setExtraParameter("force_banner", "true")
        adView.setExtraParameter("disable_auto_retries", "true")
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        adView.setExtraParameter("disable_precache", "true")
        SdkVersions.targeting.getContentUrl()?.let {
            adView.setExtraParameter("content_url", it)
        }
        CoreAdapterRegistry.getDarkMode()?.let {
            adView.setExtraParameter("dark_mode", it)
        }
        // Keys listed in the request are applied after the fixed parameters above, each with the
        // literal value "true" or "false".
        request.parseTrueExtraKeys()?.forEach {
            adView.setExtraParameter(it, "true")
        }
        request.parseFalseExtraKeys()?.forEach {
            adView.setExtraParameter(it, "false")
        }

        // The view is stored before loadAd so that onAdLoaded can find it; with auto-refresh
        // stopped, each execute call starts exactly one load.
        this.adView = adView
        adView.stopAutoRefresh()
        adView.loadAd()
    }

    /**
     * Holds the view from execute until destroy; onAdLoaded treats null as a load that arrived
     * after destroy.
     */
    private var adView: MaxAdView? = null
    /**
     * Set when revenue is paid while no listener is attached; cleared by createView once it
     * reports the delayed impression, and by every onAdLoaded.
     */
    private var revenuePending: Boolean = false


    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        if (revenuePending) {
            revenuePending = false
            listener.onAdImpression(this)
        }
        // Throws if called before execute or after destroy, because the field is null then.
        return adView!!
    }

    override fun destroy() {
        super.destroy()
        adView?.let {
            // Only the view's destroy call waits for the main thread; the field is cleared
            // immediately, so callbacks arriving in between see null.
            MainThread.post {
                destroyView(it)
            }
            adView = null
        }
    }

    private fun destroyView(view: MaxAdView) {
        view.destroy()
    }

    override fun onAdExpanded(ad: MaxAd) {
        getListener()?.onAdOpened(this)
    }

    override fun onAdCollapsed(ad: MaxAd) {
        getListener()?.onAdClosed(this)
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        // With no listener the base call records the revenue data but reports no impression, so
        // the flag lets createView report it later.
        if (getListener() == null) {
            revenuePending = true
        }
        super.onAdRevenuePaid(ad)
    }

    override fun onAdLoaded(ad: MaxAd) {
        super.onAdLoaded(ad)
        revenuePending = false
        // The request is consumed here, so any later load callback returns early at this line.
        val request = getRequest() ?: return
        setRequest(null)

        val format = ad.getFormat()
        val currentSize = request.format
        // Fails when exactly one side is true: an MREC loaded for a BANNER request, or a BANNER
        // loaded for a MEDIUM_RECTANGLE request, gives error code 10, while a LEADER loaded for a
        // BANNER request passes.
        if (format == MaxAdFormat.MREC != (currentSize == AdFormat.MEDIUM_RECTANGLE)) {
            val details = "Incorrect format (${format.label}) loaded for (${currentSize.name}) ad." +
                    " Please verify if the ad unit ID (${ad.adUnitId}) is assigned to the correct ad format."
            CoreAdapterRegistry.handleAdFailure(ad, AdError2(10, details), request)
            destroy()
            return
        }

        val adView = adView
        // A load can complete after destroy has cleared the view; it is reported as a failure with
        // code 0.
        if (adView == null) {
            CoreAdapterRegistry.handleAdFailure(ad, AdError2(0, "Ad loaded after View was destroyed"), request)
            destroy()
            return
        }

        val size = ad.getSize()
        adView.layoutParams = adView.layoutParams.also {
            // The ad's size in dp becomes pixels, e.g. 320x50 dp on a screen with density 2 gives
            // 640x100 px.
            it.width = AppLovinSdkUtils.dpToPx(adView.context, size.getWidth())
            it.height = AppLovinSdkUtils.dpToPx(adView.context, size.getHeight())
        }
        ad.asAppLovinAd()?.let { appLovinAd ->
            val wrappedView = appLovinAd.toView()
            // An ad view that already has a parent gets the same pixel size as the outer view;
            // otherwise the dp width and height are written into the ad's internal values instead.
            if (wrappedView != null && wrappedView.parent != null) {
                wrappedView.layoutParams = wrappedView.layoutParams.also {
                    it.width = adView.layoutParams.width
                    it.height = adView.layoutParams.height
                }
            } else {
                appLovinAd.setInternalAdValue("ad_view_width", size.getWidth())
                appLovinAd.setInternalAdValue("ad_view_height", size.getHeight())
            }
        }
        // Success is reported only after the size checks and resizing above.
        request.asBannerRequest().onAdLoaded(this)
    }
}
