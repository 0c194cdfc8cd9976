// Stand-in for the Mintegral SDK (not on any registry): a banner's size in dp (its size type is
// taken but not kept).
package com.mbridge.msdk.out;

public final class BannerSize {
    private final int width;
    private final int height;

    public BannerSize(int type, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
