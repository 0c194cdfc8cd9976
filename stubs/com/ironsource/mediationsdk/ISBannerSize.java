// Stand-in for the ironSource SDK (not on any registry): ISBannerSize, the banner sizes (their width
// and height in dp are taken but not kept).
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize(320, 50);
    public static final ISBannerSize LARGE = new ISBannerSize(320, 90);
    public static final ISBannerSize RECTANGLE = new ISBannerSize(300, 250);

    public ISBannerSize(int width, int height) {
    }
}
