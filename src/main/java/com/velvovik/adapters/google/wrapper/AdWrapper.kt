/*
 * Receives the core ad's events as its MediationAdListener and forwards them to the Google
 * callback set after a successful load, posting each forward to the main thread. For Google, the
 * one object serves as banner, interstitial, rewarded and app-open ad: showAd starts a full-screen
 * ad, and getView returns the banner view stored by setView. Show failures go to an optional
 * weakly held listener and, for full-screen formats only, to Google's onAdFailedToShow.
 */
package com.velvovik.adapters.google.wrapper

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View

import ads.AdError2
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.CoreAd
import com.velvovik.mediation.core.ScreenAd
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationApi
import com.velvovik.mediation.AdLog as LogUtil
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.MainThread
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback

import java.lang.ref.WeakReference

/**
 * Exposes a loaded core ad through the Google mediation ad interfaces
 * and forwards its events to the Google ad callback.
 */
class AdWrapper(override val format: AdFormat, private val ad: CoreAd) :
   MediationAdListener, MediationBannerAd, MediationInterstitialAd, MediationRewardedAd, MediationAppOpenAd {

    override fun getLogTag(): String = "${format.label} > Bridge"

    /**
     * Activity captured at show time. getActivity prefers it over the context service's current
     * activity.
     */
    private var activity: Activity? = null
    private var adCallback: MediationAdCallback? = null
    /**
     * Held weakly, so this wrapper does not keep that listener alive.
     */
    private var listenerRef: WeakReference<MediationAdListener>? = null

    private var view: View? = null

    override val placement: String? = null

    fun getAd() = ad

    fun setListenerRef(ref: WeakReference<MediationAdListener>?) {
        listenerRef = ref
    }

    fun destroy() {
        ad.destroy()
    }

    /**
     * Only ScreenAd content can be shown; other ads fail with NOT_READY. The wrapper registers
     * itself as the listener before showing, so show events reach Google.
     */
    override fun showAd(context: Context) {
        val screen = ad as? ScreenAd
        if (screen == null) {
            return failAd(ad, AdError2.NOT_READY)
        }
        activity = context as? Activity
        try {
            screen.setListener(this)
            screen.showScreen(this)
        } catch (t: Throwable) {
            if (LogUtil.isLoggable(this, Log.ERROR)) LogUtil.log(this, "${screen.getSourceName()}: Show screen failed ${Log.getStackTraceString(t)}", Log.ERROR)
            failAd(ad, AdError2(0, t.message))
        }
    }

    fun setView(view: View?) {
        this.view = view
    }

    /**
     * Valid only after setView. For banners, AdapterListener sets the view before Google's success
     * callback.
     */
    override fun getView(): View {
        return view!!
    }

    fun getUserId(): String? = null

    override val contextService: ContextService get() = MediationApi.contextService

    fun setAdCallback(result: MediationAdCallback?) {
        adCallback = result
    }

    override fun onAdImpression(ad: CoreAd) {
        MainThread.post { adCallback?.reportAdImpression() }
    }

    /**
     * Rewarded callbacks get onVideoComplete before onUserEarnedReward. Other formats ignore the
     * reward.
     */
    override fun onRewardEarned(ad: CoreAd) {
        if (format == AdFormat.REWARDED) {
            val callback = adCallback
            if (callback is MediationRewardedAdCallback) {
                MainThread.post {
                    callback.onVideoComplete()
                    callback.onUserEarnedReward()
                }
            }
        }
    }

    override fun onAdClicked(ad: CoreAd) {
        MainThread.post { adCallback?.reportAdClicked() }
    }

    /**
     * For rewarded ads, onVideoStart is sent before onAdOpened.
     */
    override fun onShown(ad: CoreAd) {
        val callback = adCallback
        if (callback != null) MainThread.post {
            if (format == AdFormat.REWARDED) {
                (callback as? MediationRewardedAdCallback)?.onVideoStart()
            }
            callback.onAdOpened()
        }
    }

    override fun onAdDismissed(ad: CoreAd) {
        MainThread.post { adCallback?.onAdClosed() }
    }

    // Google's mediation has no callback for these.
    override fun onAdHidden(ad: CoreAd) = Unit

    override fun onAdExpired(ad: CoreAd) = Unit

    override fun getSourceName(): String? = ad.sourceName

    /**
     * With no activity at all, the show fails with code 13 and null is returned.
     */
    override fun getActivity(ad: CoreAd): Activity? {
        val activity = activity ?: contextService.currentActivity()
        if (activity == null) {
            failAd(ad, AdError2(13))
            return null
        }
        return activity
    }

    /**
     * Banner and native failures reach only the weak listener. Google hears of show failures only
     * for app-open, interstitial and rewarded formats.
     */
    override fun failAd(ad: CoreAd, error: AdError2) {
        val googleError = AdError(error.getCode(), error.getMessage(), "com.velvovik")

        listenerRef?.get()?.failAd(ad, error)

        val isFullScreen = format == AdFormat.APP_OPEN ||
                format == AdFormat.INTERSTITIAL ||
                format == AdFormat.REWARDED

        val callback = adCallback
        if (isFullScreen && callback != null) {
            MainThread.post {
                if (callback is MediationAppOpenAdCallback) {
                    callback.onAdFailedToShow(googleError)
                } else if (callback is MediationInterstitialAdCallback) {
                    callback.onAdFailedToShow(googleError)
                } else if (callback is MediationRewardedAdCallback) {
                    callback.onAdFailedToShow(googleError)
                }
            }
        }
    }

}
