// Stand-in for the ironSource SDK (not on any registry): ISDemandOnlyBannerLayout, the view that a
// demand-only banner loads into; it holds the banner's own view once loaded.
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    private ISDemandOnlyBannerListener listener;
    private View bannerView;
    private boolean destroyed;

    public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) {
        this.listener = listener;
    }

    public ISDemandOnlyBannerListener getBannerDemandOnlyListener() {
        return listener;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public View getBannerView() {
        return bannerView;
    }

    /** Puts the loaded banner's view in this layout (the SDK's part of a load). */
    public void attachBanner(View view) {
        removeAllViews();
        bannerView = view;
        addView(view);
    }

    public void destroyBanner() {
        removeAllViews();
        bannerView = null;
        destroyed = true;
    }
}
