/*
 * Hands the loaded AdView to the mediation layer as banner content. createView returns that same
 * view for every request, and destroy tears it down on the main thread.
 */
package com.velvovik.adapters.google

import android.view.View
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.BannerContent
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.base.MainThread
import com.google.android.gms.ads.AdView

class BannerViewAdapter(
    private val adView: AdView
) : MediationAd(), BannerContent {

    override fun createView(request: MediationBannerAdRequest, listener: MediationAdListener): View {
        return adView
    }

    override fun destroy() {
        super.destroy()
        MainThread.post {
            // The ad listener is read before adView.destroy(), so the loader's wrapper can still
            // be found and released afterwards.
            val adListener = adView.adListener
            val loader = if (adListener is GoogleAdRequestBase) adListener else null
            adView.destroy()
            loader?.wrapper?.destroy()
        }
    }
}
