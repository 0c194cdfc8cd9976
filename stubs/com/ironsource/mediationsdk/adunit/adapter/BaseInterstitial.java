// Stand-in for the LevelPlay SDK (not on any registry): the custom-network adapter API, BaseInterstitial,
// the ad unit class of a custom network that LevelPlay creates by name with its NetworkSettings.
package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

public abstract class BaseInterstitial<T extends BaseAdapter> {
    public BaseInterstitial(NetworkSettings settings) {
    }

    public abstract void loadAd(AdData data, Context context, InterstitialAdListener listener);

    public abstract boolean isAdAvailable(AdData data);

    public abstract void showAd(AdData data, Activity activity, InterstitialAdListener listener);

    public abstract void destroyAd(AdData data);
}
