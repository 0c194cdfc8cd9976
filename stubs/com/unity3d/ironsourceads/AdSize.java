// Stand-in for the ironSource Ads bidding SDK (not on any registry): AdSize, a banner size (its width
// and height in dp are taken but not kept).
package com.unity3d.ironsourceads;

public final class AdSize {
    private AdSize(int width, int height) {
    }

    public static AdSize banner() {
        return new AdSize(320, 50);
    }

    public static AdSize large() {
        return new AdSize(320, 90);
    }

    public static AdSize mediumRectangle() {
        return new AdSize(300, 250);
    }
}
