/*
 * Drawable ids for the consent dialog's icons, the star that StarRatingView draws and the
 * AdChoices icon.
 */
package com.velvovik.sdk.android

import com.velvovik.sdk.R

/** The SDK's drawables. */
internal object SdkConstants {
    @JvmField val iconPersonalizedAds = R.drawable.cas_ic_consent_personalized_ads
    @JvmField val iconFreeContent = R.drawable.cas_ic_consent_free_content
    @JvmField val iconDeviceInfo = R.drawable.cas_ic_consent_device_info
    /**
     * StarRatingView draws this drawable once for each whole rating point.
     */
    @JvmField val STAR_ICON = R.drawable.cas_ic_star
    @JvmField val AD_CHOICES_ICON = R.drawable.cas_ic_ad_choices
    @JvmField val brandIcon = R.drawable.cas_ic_brand
}
