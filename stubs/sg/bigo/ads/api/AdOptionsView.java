// Stand-in for the Bigo Ads SDK (not on any registry): AdOptionsView, the AdChoices view of a
// native ad.
package sg.bigo.ads.api;

import android.content.Context;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context) {
        super(context);
    }
}
