/*
 * Marks an interstitial request; loaded ads arrive through FullScreenAdRequest.onAdLoaded.
 */
package com.velvovik.mediation.core

interface InterstitialAdRequest : FullScreenAdRequest
