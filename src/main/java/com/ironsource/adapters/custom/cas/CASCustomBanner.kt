/*
 * Bridges banner loads to a shared registry, and loadAd hands this object over as a
 * TranslatorHolder. The translator held in its field is released when the banner is destroyed, and
 * nothing in this class assigns a non-null translator itself.
 */
package com.ironsource.adapters.custom.cas

import android.app.Activity
import com.velvovik.adapters.ironsource.core.AdTranslator
import com.velvovik.adapters.ironsource.core.IronSourceAdapterRegistry
import com.velvovik.adapters.ironsource.core.TranslatorHolder
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.adunit.adapter.BaseBanner
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.model.NetworkSettings

class CASCustomBanner(settings: NetworkSettings) : BaseBanner<CASCustomAdapter>(settings), TranslatorHolder {

    override var translator: AdTranslator? = null

    override fun loadAd(data: AdData, activity: Activity, size: ISBannerSize, listener: BannerAdListener) {
        IronSourceAdapterRegistry.loadAd(data, this, listener)
    }

    override fun destroyAd(data: AdData) {
        // The safe call makes destroying a banner that never got a translator a no-op, and
        // clearing the field afterwards keeps a second destroy from releasing it twice.
        translator?.destroy()
        translator = null
    }
}
