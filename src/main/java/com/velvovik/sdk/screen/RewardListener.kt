package com.velvovik.sdk.screen

import ads.ImpressionData

/** Told when the user earned the reward of a rewarded ad. */
fun interface RewardListener {
    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun onReward(ad: ImpressionData)
}
