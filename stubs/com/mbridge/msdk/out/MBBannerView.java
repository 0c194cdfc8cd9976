// Stand-in for the Mintegral SDK (not on any registry): the banner view, which loads the ad of its
// unit, or of a bid token, into itself. The ad is a text of the unit ID; a click on the view calls
// onClick, and its impression is posted once the loaded view is in a window.
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mbridge.msdk.MBridgeSDK;

public class MBBannerView extends FrameLayout implements BaseExtraInterfaceForHandler {
    private MBridgeIds ids = new MBridgeIds(null, null);
    private BannerSize size;
    private BannerAdListener listener;
    private String creativeId;
    private boolean impressionPending;

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (creativeId != null && listener != null) listener.onClick(ids);
        });
    }

    public void init(BannerSize size, String placementId, String unitId) {
        this.size = size;
        ids = new MBridgeIds(placementId, unitId);
    }

    /** Seconds between the banner's own reloads; the stand-in's banner never reloads on its own. */
    public void setRefreshTime(int seconds) {
    }

    /** The stand-in's banner has no close button. */
    public void setAllowShowCloseBtn(boolean allow) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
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

    /**
     * The unit's rules of MBridgeSDK.checkUnit, then a size of at least 1 x 1 dp ("banner size is
     * invalid") and, for a bid, a token issued for the unit (EXCEPTION_RETURN_EMPTY). Posted.
     */
    private void startLoad(final String token) {
        String unitId = ids.getUnitId();
        String error = MBridgeSDK.checkUnit(unitId);
        if (error == null && (size == null || size.getWidth() < 1 || size.getHeight() < 1)) {
            error = "banner size is invalid";
        }
        if (error == null && token != null && !MBridgeSDK.redeemToken(unitId, token)) {
            error = "EXCEPTION_RETURN_EMPTY";
        }
        final String result = error;
        MBridgeSDK.post(() -> {
            if (listener == null) return;
            if (result != null) {
                listener.onLoadFailed(ids, result);
                return;
            }
            creativeId = MBridgeSDK.newCreativeId(unitId);
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText("Mintegral banner " + unitId);
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(Color.LTGRAY);
            addView(text, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            impressionPending = true;
            listener.onLoadSuccessed(ids);
            if (isAttachedToWindow()) postImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postImpression();
    }

    private void postImpression() {
        if (!impressionPending) return;
        impressionPending = false;
        MBridgeSDK.post(() -> {
            if (listener != null) listener.onLogImpression(ids);
        });
    }

    /** Drops the ad and the listener. */
    public void release() {
        listener = null;
        creativeId = null;
        impressionPending = false;
        removeAllViews();
    }
}
