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

    public MBMediaView(Context context) {
        super(context);
    }

    public void setVideoSoundOnOff(boolean on) {
        soundOn = on;
    }

    public boolean isVideoSoundOn() {
        return soundOn;
    }

    /** The stand-in's campaigns are images, with no video events to report. */
    public void setOnMediaViewListener(OnMBMediaViewListener listener) {
    }

    /** The stand-in's campaigns have no video to refresh. */
    public void setAllowVideoRefresh(boolean allow) {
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
        removeAllViews();
    }
}
