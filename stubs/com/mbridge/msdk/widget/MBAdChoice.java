// Stand-in for the Mintegral SDK (not on any registry): the AdChoices mark of a campaign, a small
// grey square.
package com.mbridge.msdk.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.mbridge.msdk.out.Campaign;

public class MBAdChoice extends ImageView {
    public MBAdChoice(Context context) {
        super(context);
    }

    public void setCampaign(Campaign campaign) {
        setImageDrawable(new ColorDrawable(0xFF9E9E9E));
    }
}
