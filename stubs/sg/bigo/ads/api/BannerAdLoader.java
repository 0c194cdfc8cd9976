// Stand-in for the Bigo Ads SDK (not on any registry): BannerAdLoader, which loads a BannerAd of the
// request's first size.
package sg.bigo.ads.api;

public final class BannerAdLoader extends BaseAdLoader<BannerAdRequest> {
    private BannerAdLoader(Builder builder) {
        super(builder);
    }

    @Override
    Ad create(BannerAdRequest request) {
        return new BannerAd(request.slotId(), request.bid(), request.adSize());
    }

    public static final class Builder extends BaseAdLoader.Builder<Builder, BannerAdLoader> {
        @Override
        public BannerAdLoader build() {
            return new BannerAdLoader(this);
        }
    }
}
