package ads;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

/** The size of a banner slot in dp; an adaptive or inline size only fixes its width. */
public final class AdSize2 {
    public static final AdSize2 BANNER = new AdSize2(320, 50, false, false);
    public static final AdSize2 LEADERBOARD = new AdSize2(728, 90, false, false);
    public static final AdSize2 MEDIUM_RECTANGLE = new AdSize2(300, 250, false, false);
    public static final AdSize2 DEFAULT = BANNER;

    private final int width;
    private final int height;
    private final boolean adaptive;
    private final boolean inline;

    private AdSize2(int width, int height, boolean adaptive, boolean inline) {
        this.width = width;
        this.height = height;
        this.adaptive = adaptive;
        this.inline = inline;
    }

    /** A fixed size of [width] x [height] dp. */
    @NonNull
    public static AdSize2 create(int width, int height) {
        return new AdSize2(width, height, false, false);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    public boolean isInline() {
        return inline;
    }

    /** A size of fixed dimensions, neither adaptive nor inline. */
    public boolean isFixed() {
        return !adaptive && !inline;
    }

    public int getWidthPx(@NonNull Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightPx(@NonNull Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }

    /** The size in pixels. */
    @NonNull
    public Point getSize(@NonNull Context context) {
        return new Point(getWidthPx(context), getHeightPx(context));
    }

    /** The banner of the device: the leaderboard on a screen at least 728 dp wide, else the standard banner. */
    @NonNull
    public static AdSize2 getBanner(@NonNull Context context) {
        return screenWidthDp(context) >= LEADERBOARD.width ? LEADERBOARD : BANNER;
    }

    /** An adaptive banner as wide as the screen, as high as the device's banner. */
    @NonNull
    public static AdSize2 getAdaptiveBanner(@NonNull Context context) {
        return new AdSize2(screenWidthDp(context), getBanner(context).height, true, false);
    }

    /** An adaptive banner [width] dp wide, as high as the device's banner. */
    @NonNull
    public static AdSize2 adaptive(@NonNull Context context, int width) {
        return new AdSize2(width, getBanner(context).height, true, false);
    }

    /** An inline adaptive banner [width] dp wide and at most [maxHeight] dp high. */
    @NonNull
    public static AdSize2 adaptive(int width, int maxHeight) {
        return new AdSize2(width, maxHeight, true, true);
    }

    private static int screenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /** The standard size of the same dimensions, or this size when there is none. */
    @NonNull
    public AdSize2 normalized() {
        for (AdSize2 size : new AdSize2[]{BANNER, LEADERBOARD, MEDIUM_RECTANGLE}) {
            if (size.width == width && size.height == height) return size;
        }
        return this;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AdSize2)) return false;
        AdSize2 size = (AdSize2) other;
        return size.width == width && size.height == height && size.adaptive == adaptive && size.inline == inline;
    }

    @Override
    public int hashCode() {
        return (width * 31 + height) * 4 + (adaptive ? 2 : 0) + (inline ? 1 : 0);
    }

    @NonNull
    @Override
    public String toString() {
        return width + "x" + height + (adaptive ? " adaptive" : "") + (inline ? " inline" : "");
    }
}
