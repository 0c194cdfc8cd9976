// Stand-in for the LevelPlay SDK (not on any registry): the custom-network adapter API, what a custom
// banner tells LevelPlay.
package com.ironsource.mediationsdk.adunit.adapter.listener;

import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.adunit.adapter.internal.listener.AdapterAdListener;

public interface BannerAdListener extends AdapterAdListener {
    void onAdLoadSuccess(View view, FrameLayout.LayoutParams layoutParams);

    void onAdOpened();

    void onAdClicked();
}
