package com.velvovik.sdk

/**
 * The ad formats, in index order. [getFlag] is the format's bit in masks indexed by [index];
 * [bidMask] is its bit in an adapter's supportBidding() mask (8 is the flexible banner bit, 0x200
 * flexible banner support, 0x400 bidding enabled).
 */
enum class AdFormat(
    val label: String,
    val key: String,
    private val codeName: String,
    val bidMask: Int
) {
    BANNER("Banner", "banner", "banner", 1),
    INTERSTITIAL("Interstitial", "inter", "inter", 2),
    REWARDED("Rewarded", "reward", "reward", 4),
    APP_OPEN("AppOpen", "appopen", "appopen", 64),
    NATIVE("Native", "native", "native", 16),
    /**
     * MREC keeps its own bid bit 32 but reports the "banner" code name.
     */
    MEDIUM_RECTANGLE("MREC", "mrec", "banner", 32),
    /**
     * Shares BANNER's bid mask 1 and code name, so a bid mask cannot tell the two apart.
     */
    INLINE_BANNER("InlineBanner", "inline", "banner", 1);

    /**
     * index, id and typeCode all are the ordinal. A new format goes at the end, or every stored
     * index shifts.
     */
    val index: Int get() = ordinal
    val intIndex: Int get() = ordinal
    val id: Int get() = ordinal

    fun index(): Int = ordinal

    fun label(): String = label

    fun typeCode(): Int = ordinal

    /** Banner, medium rectangle and inline banner are shown in a view. */
    @get:JvmName("getIsAdView")
    val isAdView: Boolean
        get() = this == BANNER || this == MEDIUM_RECTANGLE || this == INLINE_BANNER

    @get:JvmName("getIsBanner")
    val isBanner: Boolean
        get() = isAdView

    fun isAdView(): Boolean = isAdView

    fun isBanner(): Boolean = isAdView

    fun isBannerType(): Boolean = isAdView

    fun isAppOpen(): Boolean = this == APP_OPEN

    /**
     * Follows the declaration order, not bidMask: APP_OPEN gives 1 shl 3 = 8, NATIVE gives 16.
     */
    fun getFlag(): Int = 1 shl ordinal

    fun getDisplayName(): String = label

    fun getCodeName(): String = codeName

    /** Native requests wait for each other; a failure of any other format fails its whole queue. */
    fun keepsQueue(): Boolean = this == NATIVE
}
