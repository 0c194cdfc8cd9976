// Stand-in for the Bigo Ads SDK (not on any registry): MediaView, the view a native ad draws its
// main image or video into.
package sg.bigo.ads.api;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
