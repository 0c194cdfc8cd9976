// Stand-in for the LevelPlay SDK (not on any registry): LevelPlayAdSize, a banner size in dp.
package com.unity3d.mediation;

public class LevelPlayAdSize {
    public static final LevelPlayAdSize BANNER = new LevelPlayAdSize(320, 50, "BANNER", false, null);
    public static final LevelPlayAdSize LARGE = new LevelPlayAdSize(320, 90, "LARGE", false, null);
    public static final LevelPlayAdSize MEDIUM_RECTANGLE = new LevelPlayAdSize(300, 250, "MEDIUM_RECTANGLE", false, null);

    private final int width;
    private final int height;
    private final boolean adaptive;

    /** A custom size; a width or height of 0 or less takes the fallback's. */
    public LevelPlayAdSize(int width, int height, String description, boolean adaptive, LevelPlayAdSize fallback) {
        this.width = width > 0 || fallback == null ? width : fallback.width;
        this.height = height > 0 || fallback == null ? height : fallback.height;
        this.adaptive = adaptive;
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
}
