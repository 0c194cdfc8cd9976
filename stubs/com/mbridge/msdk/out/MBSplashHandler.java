// Stand-in for the Mintegral SDK (not on any registry): the splash handler of a unit, which loads
// its ad, or the ad of a bid token, and shows it in a container: a text of the unit ID, shown and
// then dismissed.
package com.mbridge.msdk.out;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mbridge.msdk.MBridgeSDK;

public class MBSplashHandler implements BaseExtraInterfaceForHandler {
    private final MBridgeIds ids;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private String creativeId;
    // The token of the loaded ad, "" for a load without one; null while nothing is loaded.
    private String loadedToken;

    public MBSplashHandler(String placementId, String unitId, boolean canSkip, int countdownSeconds) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    /** The stand-in's splash fills its container in any orientation. */
    public void setOrientation(int orientation) {
    }

    /** The stand-in's splash has no zoomed-out form. */
    public void setSupportZoomOut(boolean support) {
    }

    public String getCreativeIdWithUnitId() {
        return creativeId;
    }

    public void preLoad() {
        startLoad("");
    }

    public void preLoadByToken(String token) {
        startLoad(token);
    }

    /** The rules of MBridgeSDK.checkUnit and, for a token, one issued for the unit; posted. */
    private void startLoad(final String token) {
        final String unitId = ids.getUnitId();
        String error = MBridgeSDK.checkUnit(unitId);
        if (error == null && !token.isEmpty() && !MBridgeSDK.redeemToken(unitId, token)) {
            error = "EXCEPTION_RETURN_EMPTY";
        }
        final String result = error;
        loadedToken = null;
        MBridgeSDK.post(() -> {
            if (loadListener == null) return;
            if (result != null) {
                loadListener.onLoadFailed(ids, result, 1);
                return;
            }
            creativeId = MBridgeSDK.newCreativeId(unitId);
            loadedToken = token;
            loadListener.isSupportZoomOut(ids, false);
            loadListener.onLoadSuccessed(ids, 1);
        });
    }

    /** Whether an ad is loaded for the token ("" for the one loaded without a token). */
    public boolean isReady(String token) {
        return loadedToken != null && loadedToken.equals(token);
    }

    /**
     * Shows the ad loaded for the token in the container, then posts its show and its dismiss (type
     * 2, the countdown ended). Without such an ad, a show failure.
     */
    public void show(ViewGroup container, String token) {
        if (!isReady(token)) {
            MBridgeSDK.post(() -> {
                if (showListener != null) showListener.onShowFailed(ids, "splash ad not ready");
            });
            return;
        }
        loadedToken = null;
        TextView text = new TextView(container.getContext());
        text.setText("Mintegral splash " + ids.getUnitId());
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.DKGRAY);
        text.setTextColor(Color.WHITE);
        container.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MBridgeSDK.post(() -> {
            if (showListener != null) showListener.onShowSuccessed(ids);
        });
        MBridgeSDK.post(() -> {
            if (showListener != null) showListener.onDismiss(ids, 2);
        });
    }

    public void onDestroy() {
        loadListener = null;
        showListener = null;
        loadedToken = null;
    }
}
