// Stand-in for the Mintegral SDK (not on any registry): the part that its interstitial and rewarded
// video handlers share (the stand-in's own base): the unit, the load of the unit's ad or of a bid's
// ad, and the display of a loaded ad, each handler's callbacks left to it.
package com.mbridge.msdk.out;

import android.app.Activity;

import com.mbridge.msdk.MBridgeSDK;

public abstract class FullScreenHandler implements BaseExtraInterfaceForHandler {
    protected final MBridgeIds ids;
    private final String unitId;
    private String creativeId;
    private boolean loaded;

    protected FullScreenHandler(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
        this.unitId = unitId;
    }

    /** The stand-in's ads play no sound, so the mute setting changes nothing. */
    public void playVideoMute(int mute) {
    }

    public String getCreativeIdWithUnitId() {
        return creativeId;
    }

    public void load() {
        startLoad(null);
    }

    public void loadFromBid(String token) {
        startLoad(token);
    }

    public boolean isReady() {
        return loaded;
    }

    public boolean isBidReady() {
        return loaded;
    }

    public void show() {
        display();
    }

    public void show(Activity activity) {
        display();
    }

    public void showFromBid() {
        display();
    }

    public void showFromBid(Activity activity) {
        display();
    }

    /**
     * Loads the unit's ad, or with a token the ad of that bid; a token that the SDK did not issue
     * for this unit, or one already used, fails with EXCEPTION_RETURN_EMPTY. The answer is posted.
     */
    private void startLoad(final String token) {
        String error = MBridgeSDK.checkUnit(unitId);
        if (error == null && token != null && !MBridgeSDK.redeemToken(unitId, token)) {
            error = "EXCEPTION_RETURN_EMPTY";
        }
        final String result = error;
        loaded = false;
        MBridgeSDK.post(() -> {
            if (result != null) {
                onLoadFailed(result);
                return;
            }
            creativeId = MBridgeSDK.newCreativeId(unitId);
            loaded = true;
            onLoaded();
        });
    }

    /**
     * Shows the loaded ad once: shown, video complete and closed after a complete view, each posted;
     * without a loaded ad the show fails.
     */
    private void display() {
        if (!loaded) {
            MBridgeSDK.post(() -> onShowFailed("ad not ready"));
            return;
        }
        loaded = false;
        MBridgeSDK.post(this::onShown);
        MBridgeSDK.post(this::onCompleted);
        MBridgeSDK.post(() -> onClosed(new RewardInfo(true)));
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFailed(String message);

    protected abstract void onShowFailed(String message);

    protected abstract void onShown();

    protected abstract void onCompleted();

    protected abstract void onClosed(RewardInfo info);
}
