// Stand-in for the Mintegral SDK (not on any registry): the rewarded video handler of a unit, which
// loads its ad and shows it with the reward's callbacks.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler extends FullScreenHandler {
    private RewardVideoListener listener;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        if (listener == null) return;
        listener.onLoadSuccess(ids);
        listener.onVideoLoadSuccess(ids);
    }

    @Override
    protected void onLoadFailed(String message) {
        if (listener != null) listener.onVideoLoadFail(ids, message);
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
