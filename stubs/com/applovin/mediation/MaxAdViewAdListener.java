// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAdViewAdListener, the events of a MAX
// banner view.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
