// Stand-in for the Mintegral SDK (not on any registry): the media view of a native campaign, which
// shows the campaign's image.
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.OnMBMediaViewListener;

public class MBMediaView extends FrameLayout {
    private boolean soundOn = true;
    private boolean allowVideoRefresh = true;
    private OnMBMediaViewListener listener;

    public MBMediaView(Context context) {
        super(context);
    }

    public void setVideoSoundOnOff(boolean on) {
        soundOn = on;
    }

    public boolean isVideoSoundOn() {
        return soundOn;
    }

    public void setOnMediaViewListener(OnMBMediaViewListener listener) {
        this.listener = listener;
    }

    public void setAllowVideoRefresh(boolean allow) {
        allowVideoRefresh = allow;
    }

    public void setNativeAd(Campaign campaign) {
        removeAllViews();
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageDrawable(campaign.getBigDrawable());
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Spelled so in the SDK. */
    public void destory() {
        listener = null;
        removeAllViews();
    }
}
