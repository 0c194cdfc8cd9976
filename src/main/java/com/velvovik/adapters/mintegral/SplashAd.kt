/*
 * Shows an MBSplashHandler splash inside a full-screen dialog that cannot be cancelled. The
 * constructor preloads by token when a bid response exists and plainly otherwise, and the load
 * callbacks answer the request once. showScreen checks readiness, attaches the show listener and
 * opens the dialog. The splash is placed into the dialog's RelativeLayout only when the dialog's
 * onShow fires. Dismissal or a show failure closes the dialog and notifies the ad's listener, and
 * destroy detaches both listeners and destroys the handler.
 */
package com.velvovik.adapters.mintegral

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import ads.AdError2
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.FullScreenAdRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds

internal class SplashAd(request: FullScreenAdRequest)
    : MediationAd(), AdLoadResult, ScreenAd, MBSplashLoadListener,
    MBSplashShowListener, DialogInterface.OnShowListener {

    private var request: FullScreenAdRequest? = request

    private var container: ViewGroup? = null

    private var dialog: Dialog? = null

    /**
     * With no bid response this is empty, which selects plain preLoad; the same value is later
     * passed to isReady and show.
     */
    private val bidResponse = request.bidResponse ?: ""

    /**
     * Nullable so destroy can drop it, and later calls then see the handler as gone.
     */
    private var splashHandler: MBSplashHandler? = MBSplashHandler(
        request.getPlacementId(),
        request.unitId,
        false,
        5
    )

    override fun isSupportZoomOut(ids: MBridgeIds?, isSupported: Boolean) {}

    override fun onZoomOutPlayStart(ids: MBridgeIds?) {}

    override fun onZoomOutPlayFinish(ids: MBridgeIds?) {}

    override fun onAdTick(ids: MBridgeIds?, tick: Long) {}

    init {
        val context = request.context
        val splashHandler = splashHandler!!
        splashHandler.setSplashLoadListener(this)
        // The splash is fixed to the orientation the context has when the ad is created.
        splashHandler.setOrientation(context.resources.configuration.orientation)
        splashHandler.setSupportZoomOut(false)
        request.applyWatermark(splashHandler)
        if (bidResponse.isEmpty()) splashHandler.preLoad()
        else splashHandler.preLoadByToken(bidResponse)
    }

    private fun showDialog(activity: Activity) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setOnShowListener(this)
        val root = RelativeLayout(activity.applicationContext)
        // Kept so onShow can place the splash into it once the dialog is visible.
        container = root
        dialog.setContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        this.dialog = dialog
        dialog.show()
    }

    override fun destroy() {
        super.destroy()
        container = null
        splashHandler?.let {
            // Cleared before teardown, so calls made afterwards find no handler.
            splashHandler = null
            it.setSplashLoadListener(null)
            it.setSplashShowListener(null)
            it.onDestroy()
        }
        dialog?.dismiss()
        dialog = null
    }

    override fun onLoadSuccessed(units: MBridgeIds?, type: Int) {
        setCreativeId(splashHandler?.creativeIdWithUnitId)
        request?.onAdLoaded(this)
        request = null
    }

    override fun onLoadFailed(units: MBridgeIds?, message: String?, code: Int) {
        // Once the load request is answered, a failure is reported as a show failure
        request?.let {
            it.onError(message.toAdError())
            request = null
        } ?: onShowFailed(units, message)
    }

    override fun onAdClicked(units: MBridgeIds?) {
        listener?.onAdClicked(this)
    }

    override fun onDismiss(units: MBridgeIds?, type: Int) {
        dialog?.dismiss()
        dialog = null
        listener?.onAdDismissed(this)
    }

    override fun showScreen(listener: MediationAdListener) {
        val splashAd = splashHandler
        if (splashAd == null || !splashAd.isReady(bidResponse)) {
            listener.onAdError(this, AdError2.NOT_READY)
            return
        }
        // When no activity is available, the method returns without notifying the listener.
        val activity = listener.getActivity(this)
                ?: return

        // The show listener is attached only at show time; loading uses the load listener alone.
        splashAd.setSplashShowListener(this)
        showDialog(activity)
    }

    override fun onShow(dialogInterface: DialogInterface?) {
        val splashAd = splashHandler
        val container = container
        try {
            // If destroy ran between showScreen and this callback, the handler or container is
            // gone and the dialog is only dismissed.
            if (splashAd != null && container != null) {
                splashAd.show(container, bidResponse)
            } else {
                dialogInterface?.dismiss()
            }
        } catch (e: Throwable) {
            // Exceptions from show go through onShowFailed, so the dialog is closed and the
            // listener told.
            onShowFailed(null, e.localizedMessage)
        }
    }

    override fun onShowFailed(units: MBridgeIds?, message: String?) {
        dialog?.dismiss()
        dialog = null
        listener?.onAdError(this, message.toAdError())
    }

    override fun onShowSuccessed(units: MBridgeIds?) {
        listener?.onAdImpression(this)
    }

}
