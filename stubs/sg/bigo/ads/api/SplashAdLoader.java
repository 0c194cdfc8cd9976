// Stand-in for the Bigo Ads SDK (not on any registry): SplashAdLoader, which loads a SplashAd with
// the request's app logo and name.
package sg.bigo.ads.api;

public final class SplashAdLoader extends BaseAdLoader<SplashAdRequest> {
    private SplashAdLoader(Builder builder) {
        super(builder);
    }

    @Override
    Ad create(SplashAdRequest request) {
        return new SplashAd(request.slotId(), request.bid(), request.appLogo(), request.appName());
    }

    public static final class Builder extends BaseAdLoader.Builder<Builder, SplashAdLoader> {
        @Override
        public SplashAdLoader build() {
            return new SplashAdLoader(this);
        }
    }
}
