package ads;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

/** The size of a banner slot in dp; an adaptive or inline size only fixes its width. */
public final class AdSize {
    /**
     * These are the fixed standard sizes, and normalized() maps equal dimensions back to these
     * instances.
     */
    public static final AdSize BANNER = new AdSize(320, 50, false, false);
    public static final AdSize LEADERBOARD = new AdSize(728, 90, false, false);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, false, false);
    /**
     * DEFAULT is the same instance as BANNER.
     */
    public static final AdSize DEFAULT = BANNER;

    private final int width;
    private final int height;
    private final boolean adaptive;
    private final boolean inline;

    private AdSize(int width, int height, boolean adaptive, boolean inline) {
        this.width = width;
        this.height = height;
        this.adaptive = adaptive;
        this.inline = inline;
    }

    /** A fixed size of [width] x [height] dp. */
    @NonNull
    public static AdSize create(int width, int height) {
        return new AdSize(width, height, false, false);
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
        // The result is rounded to whole pixels: at density 2.75, 320 dp gives 880 px and 50 dp
        // gives 138 (137.5 rounds up).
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
    public static AdSize getBanner(@NonNull Context context) {
        // A screen 1080 px wide at density 2.625 is about 411 dp wide, so it gets the 320x50
        // banner.
        return screenWidthDp(context) >= LEADERBOARD.width ? LEADERBOARD : BANNER;
    }

    /** An adaptive banner as wide as the screen, as high as the device's banner. */
    @NonNull
    public static AdSize getAdaptiveBanner(@NonNull Context context) {
        // widthPixels follows the current orientation, so the same device can give a different
        // width after rotation.
        return new AdSize(screenWidthDp(context), getBanner(context).height, true, false);
    }

    /** An adaptive banner [width] dp wide, as high as the device's banner. */
    @NonNull
    public static AdSize adaptive(@NonNull Context context, int width) {
        return new AdSize(width, getBanner(context).height, true, false);
    }

    /** An inline adaptive banner [width] dp wide and at most [maxHeight] dp high. */
    @NonNull
    public static AdSize adaptive(int width, int maxHeight) {
        // Here the height is only an upper bound, yet getHeight returns it as given.
        return new AdSize(width, maxHeight, true, true);
    }

    private static int screenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The width is rounded, not floored, so 411.4 dp becomes 411 and 411.6 dp becomes 412.
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /** The standard size of the same dimensions, or this size when there is none. */
    @NonNull
    public AdSize normalized() {
        for (AdSize size : new AdSize[]{BANNER, LEADERBOARD, MEDIUM_RECTANGLE}) {
            // The flags are not compared here, so an adaptive 320x50 normalizes to the fixed
            // BANNER.
            if (size.width == width && size.height == height) return size;
        }
        return this;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AdSize)) return false;
        AdSize size = (AdSize) other;
        // All four fields count, so an adaptive 320x50 is not equal to BANNER.
        return size.width == width && size.height == height && size.adaptive == adaptive && size.inline == inline;
    }

    @Override
    public int hashCode() {
        // The two flags fill the low two bits, and sizes that are equal give equal hashes, as
        // equals requires.
        return (width * 31 + height) * 4 + (adaptive ? 2 : 0) + (inline ? 1 : 0);
    }

    @NonNull
    @Override
    public String toString() {
        return width + "x" + height + (adaptive ? " adaptive" : "") + (inline ? " inline" : "");
    }
}
