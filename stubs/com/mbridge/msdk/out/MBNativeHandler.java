// Stand-in for the Mintegral SDK (not on any registry): the native handler of a unit, which loads
// "ad_num" campaigns made from the unit ID and tracks the views registered for one: the first
// registration posts its impression, and each clickable view reports a click.
package com.mbridge.msdk.out;

import android.content.Context;
import android.view.View;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MBNativeHandler implements BaseExtraInterfaceForHandler {
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener listener;
    private String creativeId;
    private boolean impressed;

    public MBNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String placementId, String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("placement_id", placementId);
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    public String getCreativeIdWithUnitId() {
        return creativeId;
    }

    public void load() {
        startLoad(null);
    }

    public void release() {
        listener = null;
    }

    /** The rules of MBridgeSDK.checkUnit and, for a bid, a token issued for the unit; posted. */
    protected final void startLoad(String token) {
        final String unitId = (String) properties.get("unit_id");
        String error = MBridgeSDK.checkUnit(unitId);
        if (error == null && token != null && !MBridgeSDK.redeemToken(unitId, token)) {
            error = "EXCEPTION_RETURN_EMPTY";
        }
        final String result = error;
        Object number = properties.get("ad_num");
        final int count = number instanceof Integer ? (Integer) number : 1;
        MBridgeSDK.post(() -> {
            if (listener == null) return;
            if (result != null) {
                listener.onAdLoadError(result);
                return;
            }
            creativeId = MBridgeSDK.newCreativeId(unitId);
            // This stub builds its campaigns on the device from the unit ID, with fixed titles,
            // rating and image addresses, where the real SDK gets its campaigns from its ad
            // server.
            List<Campaign> campaigns = new ArrayList<>();
            for (int i = 1; i <= count; i++) {
                String base = "https://standin.mbridge.invalid/" + unitId + "/" + i;
                campaigns.add(new CampaignEx("Mintegral app " + unitId, "Ad " + i + " of unit " + unitId,
                        "Install", 4.5, String.valueOf(100 * i), base + "/icon.png", base + "/image.png", "1200x627"));
            }
            listener.onAdLoaded(campaigns, 2);
        });
    }

    public void registerView(View view, List<View> clickViews, final Campaign campaign) {
        for (View clickView : clickViews) {
            clickView.setOnClickListener(v -> {
                if (listener != null) listener.onAdClick(campaign);
            });
        }
        if (!impressed) {
            impressed = true;
            MBridgeSDK.post(() -> {
                if (listener != null) listener.onLoggingImpression(1);
            });
        }
    }

    public void unregisterView(View view, List<View> clickViews, Campaign campaign) {
        for (View clickView : clickViews) {
            clickView.setOnClickListener(null);
        }
    }
}
