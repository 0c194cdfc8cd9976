package com.velvovik.sdk.android

import com.velvovik.sdk.R

/** The ids of the views the SDK looks up in its layouts. */
internal object AdResourceIds {
    @JvmField val messageText = R.id.cas_consent_message
    @JvmField val acceptButton = R.id.cas_consent_accept
    @JvmField val declineButton = R.id.cas_consent_decline
    @JvmField val benefitsContainer = R.id.cas_consent_benefits

    // The asset views of the native ad templates.
    @JvmField val AD_CHOICES = R.id.cas_native_ad_choices
    /**
     * Each is an id looked up in the native templates listed in AdLayouts.
     */
    @JvmField val HEADLINE = R.id.cas_native_headline
    @JvmField val BODY = R.id.cas_native_body
    @JvmField val CALL_TO_ACTION = R.id.cas_native_call_to_action
    @JvmField val PRICE = R.id.cas_native_price
    @JvmField val AD_LABEL = R.id.cas_native_ad_label
    @JvmField val ADVERTISER = R.id.cas_native_advertiser
    @JvmField val STORE = R.id.cas_native_store
    @JvmField val ICON = R.id.cas_native_icon
    @JvmField val MEDIA = R.id.cas_native_media
    @JvmField val STAR_RATING = R.id.cas_native_star_rating
    @JvmField val REVIEW_COUNT = R.id.cas_native_review_count
    @JvmField val CONTAINER = R.id.cas_native_container
    @JvmField val bodyContainer = R.id.cas_native_body_container

    /** The tag key of an icon view's pending image load. */
    @JvmField val iconLoadTagKey = R.id.cas_native_icon_load
}
