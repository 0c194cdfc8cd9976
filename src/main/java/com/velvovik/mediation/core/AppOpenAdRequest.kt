/*
 * Marks an app-open request; loaded ads arrive through FullScreenAdRequest.onAdLoaded.
 */
package com.velvovik.mediation.core

interface AppOpenAdRequest : FullScreenAdRequest
