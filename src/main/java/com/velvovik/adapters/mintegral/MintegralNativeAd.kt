/*
 * Exposes one loaded Mintegral campaign as a mediation native ad. The init block copies the
 * campaign's texts, image URLs and drawables into the native assets and decides the media aspect
 * ratio and whether the ad has video. Image-load callbacks finish loading and report to the
 * waiting request once. Rendering registers the clickable views with whichever handler exists. For
 * video, rendering also schedules a delayed reattach of the media view, which video start or
 * detach cancels. destroy releases the handlers and drops the campaign, after which isExpired is
 * true and rendering throws.
 */
package com.velvovik.adapters.mintegral

import ads.AdError2 as AdError
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.MediationNativeAd
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationNativeCallback
import com.velvovik.sdk.base.Cancelable as DelayedTask
import com.velvovik.sdk.base.MainThread
import com.velvovik.sdk.nativead.NativeAssets
import com.mbridge.msdk.foundation.entity.CampaignEx
import com.mbridge.msdk.nativex.view.MBMediaView
import com.mbridge.msdk.out.Campaign
import com.mbridge.msdk.out.MBBidNativeHandler
import com.mbridge.msdk.out.MBNativeHandler
import com.mbridge.msdk.out.OnImageLoadListener
import com.mbridge.msdk.out.OnMBMediaViewListener
import com.mbridge.msdk.widget.MBAdChoice

class MintegralNativeAd(
        ad: Campaign,
        request: MediationNativeCallback,
        private var nativeHandler: MBNativeHandler?,
        private var bidNativeHandler: MBBidNativeHandler?
) : MediationNativeAd(), OnMBMediaViewListener, OnImageLoadListener {

    private var campaign: Campaign? = ad
    private var mediaView: MBMediaView? = null
    private var loadRequest: MediationNativeCallback? = request
    private val muteVideo = request.isMuted
    private var renderTask: DelayedTask? = null
    /**
     * This is the delay before the media view is reattached; a missing or non-integer parameter
     * gives 500.
     */
    private val restoreMs = request.getParameter("native_restore_ms")?.toString()?.toIntOrNull() ?: 500

    /**
     * Reads "WIDTHxHEIGHT", so "1280x720" sets a ratio of about 1.78 and returns true. A value
     * that is not exactly two parts, or has a part that is not a number, returns false and leaves
     * the current ratio unchanged.
     */
    private fun parseAspectRatio(value: String?): Boolean {
        try {
            if (value.isNullOrEmpty()) return false
            val size = value.split('x')
            if (size.size == 2) {
                mediaContentAspectRatio = size[0].toFloat() / size[1].toFloat()
                return true
            }
        } catch (e: Throwable) {
        }
        return false
    }

    // Rejects null, blank and the literal "null" values returned by the SDK
    private fun String?.isValidUrl(): Boolean {
        return this != null && this.trim().isNotEmpty() && this != "null"
    }

    init {
        headline = ad.getAppName()
        body = ad.getAppDesc()
        callToAction = ad.getAdCall()
        starRating = ad.getRating()
        reviewCount = ad.getNumberRating()
        adLabel = null

        if (ad.getIconUrl().isValidUrl()) {
            iconUri = Uri.parse(ad.getIconUrl())
        }
        if (ad.getImageUrl().isValidUrl()) {
            mediaImageUri = Uri.parse(ad.getImageUrl())
        }

        icon = ad.getIconDrawable()
        mediaImage = ad.getBigDrawable()

        hasAdChoices = true
        // The starting guess is whether an encoded video URL exists; only CampaignEx carries one.
        hasVideoContent = if (ad is CampaignEx) ad.getVideoUrlEncode().isValidUrl() else false
        mediaContentAspectRatio = 16f / 9f
        mediaContentHeightRequired = 0

        // If the video resolution parses, video is forced on. Failing that, a parsable image size
        // forces it off. If neither parses, the URL-based guess and the 16:9 ratio stay.
        if (ad is CampaignEx) {
            if (parseAspectRatio(ad.getVideoResolution())) {
                hasVideoContent = true
            } else if (parseAspectRatio(ad.getImageSize())) {
                hasVideoContent = false
            }
        }
    }

    override fun createAdChoicesContentView(context: Context): View? {
        return campaign?.let { ad ->
            val adChoiceView = MBAdChoice(context)
            adChoiceView.setCampaign(ad)
            adChoiceView
        }
    }

    override fun createMediaContentView(context: Context): View? {
        // The view is created once and reused on later calls; if the campaign is gone before the
        // first call, this returns null.
        if (mediaView == null) {
            campaign?.let {
                mediaView = MBMediaView(context).apply {
                    // Sound is turned on only when the request was not muted.
                    setVideoSoundOnOff(!muteVideo)
                    setOnMediaViewListener(this@MintegralNativeAd)
                    setAllowVideoRefresh(false)
                    setNativeAd(it)
                }
            }
        }
        return mediaView
    }

    override fun destroy() {
        super.destroy()
        // The handler listeners are removed before release, so no SDK callback reaches this
        // destroyed ad.
        mediaView?.destory()
        mediaView = null
        bidNativeHandler?.let {
            it.setAdListener(null)
            it.bidRelease()
            bidNativeHandler = null
        }
        nativeHandler?.let {
            it.setAdListener(null)
            it.release()
            nativeHandler = null
        }
        campaign = null
    }

    override fun isExpired(): Boolean {
        return super.isExpired() || campaign == null
    }

    override fun loadError(msg: String?) {
        // A failed image still completes the load: type 100 matches no branch, so the ad is
        // reported without a refreshed image.
        loadSuccess(null, 100)
    }

    override fun loadSuccess(bitmap: Drawable?, type: Int) {
        val request = loadRequest ?: return
        val ad = campaign
        if (ad == null) {
            request.onError(AdError(0, "Loaded ad is lost"))
            return
        }

        // Type 2 refreshes the icon, type 3 refreshes the media image
        when (type) {
            2 -> {
                icon = ad.getIconDrawable()
                // If a media image URL exists but no drawable yet, an async load starts with this
                // object as listener. The request is kept so that the later callback finishes the
                // load.
                if (mediaImageUri != null && mediaImage == null) {
                    ad.loadImageUrlAsyncWithBlock(this)
                    return
                }
            }
            3 -> mediaImage = ad.getBigDrawable()
        }

        request.onAdLoaded(this)
        // Clearing the request after onAdLoaded means only the first completion is reported.
        this.loadRequest = null
    }

    override fun onRenderedInView(container: ViewGroup, content: ViewGroup, assets: NativeAssets, listener: MediationAdListener) {
        val ad = campaign ?: throw UnsupportedOperationException()
        val mediaView = mediaView
        // For video ads with a created media view, the view is removed and re-added after
        // restoreMs. This does not happen if the video starts or the ad is detached first.
        if (mediaView != null && hasVideoContent) {
            renderTask = MainThread.schedule(restoreMs) {
                reattachMediaView(this)
            }
        }

        val clickView = assets.clickableViews
        // The bid handler registers the views when it exists; the non-bid handler is used only
        // when the bid handler is null.
        bidNativeHandler?.registerView(container, clickView, ad)
                ?: nativeHandler?.registerView(container, clickView, ad)
    }

    override fun onDetachFromView(container: ViewGroup, content: ViewGroup, assets: NativeAssets) {
        super.onDetachFromView(container, content, assets)
        renderTask?.cancel()
        renderTask = null

        val ad = campaign ?: return
        // Both handlers are called; a null one is skipped by the safe call.
        bidNativeHandler?.unregisterView(null, assets.clickableViews, ad)
        nativeHandler?.unregisterView(null, assets.clickableViews, ad)
    }

    override fun onVideoStart() {
        // Once the video has started, the pending reattach is cancelled.
        renderTask?.cancel()
        renderTask = null
    }

    override fun onEnterFullscreen() {
    }

    override fun onExitFullscreen() {
    }

    override fun onVideoAdClicked(campaign: Campaign?) {
        this.listener?.onAdClicked(this)
    }

    override fun onStartRedirection(campaign: Campaign?, url: String?) {
        // Not report
    }

    override fun onFinishRedirection(campaign: Campaign?, url: String?) {
        // Not report
    }

    override fun onRedirectionFailed(campaign: Campaign?, url: String?) {
        // Not report
    }

    companion object {
        private fun reattachMediaView(nativeAd: MintegralNativeAd) {
            // The task has fired, so it is cleared before the view checks that can return early.
            nativeAd.renderTask = null
            val mediaView: View = nativeAd.mediaView ?: return
            val container = mediaView.parent as? ViewGroup ?: return
            // Removing and re-adding the view puts it at the end of its parent's children.
            container.removeView(mediaView)
            container.addView(mediaView)
        }
    }
}
