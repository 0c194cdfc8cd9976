// Stand-in for the LevelPlay SDK (not on any registry): what the interstitial and rewarded ads share (not part of
// the SDK's API): a load that LevelPlay answers when its auction ends, AUCTION_MS after it starts,
// and a show that posts the display callbacks on the main looper.
package com.unity3d.mediation.internal;

import android.app.Activity;

import com.ironsource.mediationsdk.internal.SdkState;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

public abstract class FullScreenAdBase {
    /** The time LevelPlay's auction gives its networks to bid before it answers a load. */
    public static final long AUCTION_MS = 300;

    private final String adUnitId;
    private final double bidFloor;
    private LevelPlayImpressionDataListener impressionListener;
    private LevelPlayAdInfo loaded;

    protected FullScreenAdBase(String adUnitId, double bidFloor) {
        this.adUnitId = adUnitId;
        this.bidFloor = bidFloor;
    }

    public void setImpressionDataListener(LevelPlayImpressionDataListener listener) {
        impressionListener = listener;
    }

    /**
     * Answers onAdLoaded with ironSource's own ad, which pays the bid floor, or onAdLoadFailed (code
     * 600 before initialization, 1020 for an empty ad unit id).
     */
    public void loadAd() {
        final String[] error = SdkState.checkLoad(adUnitId);
        SdkState.setLoading(adUnitId, true);
        SdkState.postDelayed(() -> {
            SdkState.setLoading(adUnitId, false);
            if (error != null) {
                onLoadFailed(new LevelPlayAdError(Integer.parseInt(error[0]), error[1]));
                return;
            }
            loaded = newAdInfo(adUnitId, bidFloor);
            onLoaded(loaded);
        }, AUCTION_MS);
    }

    /**
     * Posts onAdDisplayed, the impression data, the ad type's own step and onAdClosed; onAdDisplayFailed
     * (code 1023) when no ad is loaded. A loaded ad shows once.
     */
    public void showAd(Activity activity, String placementName) {
        // The placement name is not used in this stub; the SDK reports the show under that
        // placement.
        final LevelPlayAdInfo info = loaded;
        loaded = null;
        if (info == null) {
            SdkState.post(() -> onDisplayFailed(new LevelPlayAdError(1023, "No ad is ready to show"),
                    newAdInfo(adUnitId, 0)));
            return;
        }
        SdkState.post(() -> onDisplayed(info));
        SdkState.post(() -> LevelPlay.reportImpression(impressionListener, impressionOf(info)));
        SdkState.post(() -> onShown(info));
        SdkState.post(() -> onClosed(info));
    }

    protected abstract void onLoaded(LevelPlayAdInfo info);

    protected abstract void onLoadFailed(LevelPlayAdError error);

    protected abstract void onDisplayed(LevelPlayAdInfo info);

    protected abstract void onDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo info);

    /** The ad type's own step between the impression and the close. */
    protected void onShown(LevelPlayAdInfo info) {
    }

    protected abstract void onClosed(LevelPlayAdInfo info);

    /** The info of an ad of ironSource's own network that paid the floor (in USD per thousand). */
    public static LevelPlayAdInfo newAdInfo(String adUnitId, double bidFloor) {
        return new LevelPlayAdInfo(adUnitId, "ironSource", SdkState.nextId("instance"), "Bidding",
                SdkState.nextId("creative"), bidFloor / 1000.0, "BID", SdkState.nextId("auction"));
    }

    public static LevelPlayImpressionData impressionOf(LevelPlayAdInfo info) {
        return new LevelPlayImpressionData(info.getAdNetwork(), info.getCreativeId(), info.getInstanceId(),
                info.getRevenue(), info.getPrecision());
    }
}
