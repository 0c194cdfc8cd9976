/*
 * Adapts a loaded Bigo NativeAd to MediationNativeAd. The constructor copies text, video, icon and
 * aspect-ratio data into the base fields, and the view factories supply the SDK's own
 * AdOptionsView and MediaView. onRenderedInView tags the host's asset views and registers them
 * with the SDK, so media is attached only if createMediaContentView ran first. After destroy the
 * ad reads as expired and rendering throws.
 */
package com.velvovik.adapters.bigo

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.nativead.NativeAssets
import kotlin.math.roundToInt
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdInteractionListener
import sg.bigo.ads.api.AdOptionsView
import sg.bigo.ads.api.MediaView
import sg.bigo.ads.api.NativeAd

internal class NativeAdWrapper(ad: NativeAd) : MediationNativeAd(), AdInteractionListener {

    private var nativeAd: NativeAd? = ad
    private var mediaView: MediaView? = null

    init {
        headline = ad.title
        body = ad.description
        callToAction = ad.callToAction
        // A non-empty warning fills the advertiser slot instead of the advertiser name, and an
        // empty advertiser name becomes null.
        advertiser = if (!ad.warning.isNullOrEmpty()) {
            ad.warning
        } else {
            ad.advertiser.ifEmpty {
                null
            }
        }
        hasVideoContent = ad.creativeType == NativeAd.CreativeType.VIDEO
        hasAdChoices = true
        if (ad.hasIcon()) {
            // A transparent drawable is set so that icon is non-null only when hasIcon() is true.
            icon = ColorDrawable(Color.TRANSPARENT)
        }
        mediaContentHeightRequired = 0
        mediaContentAspectRatio = ad.mediaContentAspectRatio
        creativeId = ad.creativeId
    }

    override fun createAdChoicesContentView(context: Context): View {
        val scale = context.resources.displayMetrics.density
        // The view is 20 dp square, so at density 1.5 it is 30 px.
        val size = (20f * scale).roundToInt()
        return AdOptionsView(context).apply {
            layoutParams = FrameLayout.LayoutParams(size, size)
        }
    }

    override fun createMediaContentView(context: Context): View {
        // The view is cached, so repeated calls return the same MediaView that onRenderedInView
        // later hands to the SDK.
        return mediaView ?: MediaView(context).also {
            mediaView = it
        }
    }

    override fun destroy() {
        super.destroy()
        nativeAd?.destroy()
        nativeAd = null
    }

    override fun isExpired(): Boolean {
        // A null nativeAd, as after destroy, makes the test null != false, so the ad reports
        // expired.
        return super.isExpired() || nativeAd?.isExpired != false
    }

    override fun onAdClicked() {
        listener?.onAdClicked(this)
    }

    override fun onAdClosed() {
    }

    override fun onAdError(error: AdError) {
        listener?.onAdError(this, error.toCASError())
    }

    override fun onAdImpression() {
        listener?.onAdImpression(this)
    }

    override fun onAdOpened() {
    }

    override fun onRenderedInView(
        view: ViewGroup, container: ViewGroup,
        assets: NativeAssets, listener: MediationAdListener
    ) {
        val nativeAd = nativeAd ?: throw UnsupportedOperationException()

        if (nativeAd.isExpired) {
            listener.onAdExpired(this)
            return
        }

        // Tag asset views before registering them with the ad
        assets.headlineView?.tag = 2
        assets.bodyView?.tag = 6
        assets.callToActionView?.tag = 7
        // Tag 8 goes with a non-empty warning, matching the constructor's choice of warning text
        // for the advertiser field.
        assets.advertiserView?.tag = if (nativeAd.warning.isEmpty()) {
            3
        } else {
            8
        }
        nativeAd.registerViewForInteraction(
            view,
            mediaView,
            assets.iconView,
            assets.adChoicesView?.getChildAt(0) as? AdOptionsView,
            assets.clickableViews
        )
    }
}
