/*
 * Routes bidding-only loads to the Yso network SDK. Init and signal collection call the SDK
 * directly, and each load first requires a bid response, then passes the unit ID and bid to the
 * matching SDK load call.
 */
package com.velvovik.adapters

import ads.AdError2
import com.velvovik.adapters.ysonetwork.YsoBannerAdapter
import com.velvovik.adapters.ysonetwork.YsoInterstitialAdapter
import com.velvovik.adapters.ysonetwork.YsoRewardedAdapter
import com.velvovik.mediation.core.AdLoadResult
import com.velvovik.mediation.core.MediationAdRequest
import com.velvovik.mediation.core.AdRequestInfo
import com.velvovik.mediation.core.MediationBannerAdRequest
import com.velvovik.mediation.core.InitRequest
import com.velvovik.mediation.core.InterstitialAdRequest
import com.velvovik.mediation.core.MediationAdapter
import com.velvovik.mediation.core.RewardedAdRequest
import com.ysocorp.ysonetwork.YsoNetwork
import com.ysocorp.ysonetwork.webview.YNWebViewActivity

class YsoNetworkAdapter : MediationAdapter() {
	override fun getAdapterVersion(): String = "1.2.9.1"

	override fun getSDKVersion(): String = YsoNetwork.getSdkVersion()

	override fun getActivityClass(): Class<*> = YNWebViewActivity::class.java

	override fun supportBidding(): Int = 9255

	override fun initAds(request: InitRequest) {
		// Any throwable from SDK initialization is caught and reported with code 0 and its text
		// instead of propagating.
		try {
			YsoNetwork.initialize(request.context)
			request.onSuccess()
		} catch (ex: Throwable) {
			request.fail(AdError2(0, ex.toString()))
		}
	}

	override fun isInitialized(): Boolean = YsoNetwork.isInitialize()

	override fun collectSignals(request: AdRequestInfo) {
		// A null signal is sent as an empty string, so the request always gets a success callback.
		request.onSuccess(YsoNetwork.getSignal() ?: "")
	}

	/**
	 * Without a bid response the error is reported here, and the loadAd callers return null.
	 */
	private fun hasBidResponse(request: MediationAdRequest): Boolean {
		if (request.bidResponse == null) {
			request.onError(AdError2(0, "Supported requests with Bid response only"))
			return false
		}
		return true
	}

	override fun loadAd(request: MediationBannerAdRequest): AdLoadResult? {
		return if (hasBidResponse(request)) {
			// The same adapter object is given to the SDK as the load listener and returned as the
			// load result.
			val adapter = YsoBannerAdapter(request)
			YsoNetwork.bannerLoad(request.unitId, request.bidResponse, adapter)
			adapter
		} else null
	}

	override fun loadAd(request: InterstitialAdRequest): AdLoadResult? {
		return if (hasBidResponse(request)) {
			val adapter = YsoInterstitialAdapter(request)
			YsoNetwork.interstitialLoad(request.unitId, request.bidResponse, adapter)
			adapter
		} else null
	}

	override fun loadAd(request: RewardedAdRequest): AdLoadResult? {
		return if (hasBidResponse(request)) {
			val adapter = YsoRewardedAdapter(request)
			YsoNetwork.rewardedLoad(request.unitId, request.bidResponse, adapter)
			adapter
		} else null
	}
}
