// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAdViewAdapter, an adapter that loads
// banner views (banner, leaderboard, MREC) for MAX.
package com.applovin.mediation.adapter;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

public interface MaxAdViewAdapter extends MaxAdapter {
    void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat format, Activity activity,
                      MaxAdViewAdapterListener listener);
}
