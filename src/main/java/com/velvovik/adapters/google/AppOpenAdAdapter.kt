/*
 * Wraps a loaded AppOpenAd as a full-screen mediation ad. The loader attaches the wrapper from the
 * load result, showScreen routes SDK callbacks through a new FullScreenAdListener, and destroy
 * detaches the content callback and releases the wrapper.
 */
package com.velvovik.adapters.google

import com.velvovik.adapters.google.wrapper.AdWrapper
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.ScreenAd
import com.google.android.gms.ads.appopen.AppOpenAd

class AppOpenAdAdapter(
    private val appOpenAd: AppOpenAd
) : MediationAd(), ScreenAd {

    private var wrapper: AdWrapper? = null

    fun setWrapper(wrapper: AdWrapper?) {
        this.wrapper = wrapper
    }

    override fun destroy() {
        super.destroy()
        appOpenAd.fullScreenContentCallback = null
        wrapper?.destroy()
        wrapper = null
    }

    override fun showScreen(listener: MediationAdListener) {
        // Without an activity the show is skipped and no listener is notified.
        val activity = listener.getActivity(this) ?: return
        val adListener = FullScreenAdListener(this, wrapper)
        appOpenAd.fullScreenContentCallback = adListener
        appOpenAd.onPaidEventListener = adListener
        appOpenAd.setImmersiveMode(true)
        appOpenAd.show(activity)
    }
}
