// Stand-in for the Mintegral SDK (not on any registry): the interstitial handler of a unit, which
// loads its ad and shows it.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.FullScreenHandler;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Passes load, show, completion and close events to its listener; unlike the Mintegral SDK, which
 * reports clicks, this stub never calls onAdClicked.
 */
public class MBNewInterstitialHandler extends FullScreenHandler {
    private NewInterstitialListener listener;

    public MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setInterstitialVideoListener(NewInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        if (listener == null) return;
        listener.onLoadCampaignSuccess(ids);
        listener.onResourceLoadSuccess(ids);
    }

    @Override
    protected void onLoadFailed(String message) {
        if (listener != null) listener.onResourceLoadFail(ids, message);
    }

    @Override
    protected void onShowFailed(String message) {
        if (listener != null) listener.onShowFail(ids, message);
    }

    @Override
    protected void onShown() {
        if (listener != null) listener.onAdShow(ids);
    }

    @Override
    protected void onCompleted() {
        if (listener != null) listener.onVideoComplete(ids);
    }

    @Override
    protected void onClosed(RewardInfo info) {
        if (listener != null) listener.onAdClose(ids, info);
    }
}
