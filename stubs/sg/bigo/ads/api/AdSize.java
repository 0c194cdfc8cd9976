// Stand-in for the Bigo Ads SDK (not on any registry): AdSize, banner sizes in dp and the dp to
// pixel conversion.
package sg.bigo.ads.api;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int width() {
        return width;
    }

    int height() {
        return height;
    }

    /**
     * A banner of the given width in dp (the screen width when it is 0 or less) whose height
     * scales like the standard banner's 50 dp per 320 dp, kept within 50 to 90 dp.
     */
    public static AdSize getAdaptiveAdSize(Context context, int width) {
        int w = width;
        if (w <= 0 && context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            w = Math.round(metrics.widthPixels / metrics.density);
        }
        if (w <= 0) return BANNER;
        int h = Math.max(50, Math.min(90, Math.round(w * 50f / 320f)));
        return new AdSize(w, h);
    }

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
