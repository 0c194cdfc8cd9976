// Stand-in for the LevelPlay SDK (not on any registry): the custom-network adapter API, BaseBanner,
// the banner class of a custom network that LevelPlay creates by name with its NetworkSettings.
package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseBanner<T extends BaseAdapter> {
    public BaseBanner(NetworkSettings settings) {
    }

    public abstract void loadAd(AdData data, Activity activity, ISBannerSize size, BannerAdListener listener);

    public abstract void destroyAd(AdData data);
}
