/*
 * Serves as the base network adapter that the banner, interstitial and rewarded classes are
 * parameterized on; it reports fixed version data and does no setup of its own.
 */
package com.ironsource.adapters.custom.cas

import android.content.Context
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.unity3d.mediation.LevelPlay
import cas.SdkVersions

class CASCustomAdapter: BaseAdapter() {

    /**
     * Reports success right away and ignores data and context, so no load ever waits on setup
     * here.
     */
    override fun init(data: AdData, context: Context, listener: NetworkInitializationListener?) {
        // Not support configuration and pre initialization interface
        listener?.onInitSuccess()
    }

    override fun getAdapterVersion(): String {
        return "9.5.0.1"
    }

    override fun getNetworkSDKVersion(): String {
        return SdkVersions.getSdkVersion()
    }

    override fun isUsingActivityBeforeImpression(format: LevelPlay.AdFormat): Boolean {
        return false
    }
}
