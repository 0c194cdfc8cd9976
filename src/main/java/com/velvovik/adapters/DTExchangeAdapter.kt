/*
 * Adapts DT Exchange to the mediation. Before the SDK initializes, the request's privacy choices
 * and the mute setting from SdkVersions.settings are pushed to it. The same setters run again
 * whenever privacy or mute changes later. The SDK's init callback becomes success or a mapped
 * failure of the init request.
 */
package com.velvovik.adapters

import cas.SdkVersions
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.velvovik.adapters.dtexchange.InneractiveBannerAd
import com.velvovik.adapters.dtexchange.InneractiveFullscreenAd
import com.velvovik.adapters.dtexchange.InneractiveUtils
import com.velvovik.mediation.MediationPrivacy
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.InitRequest
import com.velvovik.mediation.core.InterstitialAdRequest
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.RewardedAdRequest

/**
 * Joins the DT Exchange SDK: its app ID initializes the SDK, banners load through
 * InneractiveBannerAd and interstitial and rewarded ads through InneractiveFullscreenAd.
 */
class DTExchangeAdapter : MediationAdapter() {

    override fun getSDKVersion(): String = InneractiveAdManager.getVersion()

    override fun getAdapterVersion(): String = "8.3.1.0"

    override fun isInitialized(): Boolean = InneractiveAdManager.isInitialized()

    override fun initAds(request: InitRequest) {
        // Privacy is applied first, so the SDK already holds the user's choices when
        // initialization starts.
        onUserPrivacyChanged(request.privacy)
        InneractiveAdManager.setMuteVideo(SdkVersions.settings.isMuted())
        // A null error means success; any other is turned into the mediation's error by
        // InneractiveUtils.mapErrorCode.
        InneractiveAdManager.initialize(request.context, request.appId) { error ->
            if (error == null) request.onSuccess() else request.fail(InneractiveUtils.mapErrorCode(error))
        }
    }

    override fun onMuteAdSoundsChanged(mute: Boolean) = InneractiveAdManager.setMuteVideo(mute)

    /** Unknown choices leave the SDK's privacy settings as they are. */
    override fun onUserPrivacyChanged(privacy: MediationPrivacy) {
        // A null consent sends nothing, so a consent that has not been answered never reaches the
        // SDK as a refusal.
        privacy.getConsent(11)?.let { InneractiveAdManager.setGdprConsent(it) }
        // An IAB US Privacy string: version 1, notice given, then Y when the user opted out of
        // sale and N when not, with the last field left unspecified.
        privacy.getDoNotSell()?.let { InneractiveAdManager.setUSPrivacyString(if (it) "1YY-" else "1YN-") }
    }

    override fun loadAd(request: InterstitialAdRequest): AdLoadResult = InneractiveFullscreenAd(request)

    /**
     * Rewarded requests use the same full-screen class as interstitials.
     */
    override fun loadAd(request: RewardedAdRequest): AdLoadResult = InneractiveFullscreenAd(request)

    override fun loadAd(request: MediationBannerAdRequest): AdLoadResult = InneractiveBannerAd(request)
}
