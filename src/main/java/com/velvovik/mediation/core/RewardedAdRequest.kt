/*
 * Marks a full-screen request as asking for rewarded content; adds no members.
 */
package com.velvovik.mediation.core

interface RewardedAdRequest : FullScreenAdRequest
