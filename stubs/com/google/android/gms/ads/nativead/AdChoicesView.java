// Stand-in for Google Mobile Ads (not on Maven Central): AdChoicesView, the slot of a native ad's
// AdChoices mark; this stand-in draws it as a small grey square.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public final class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }
}
