// Stand-in for the Bigo Ads SDK (not on any registry): InterstitialAdLoader, which loads an InterstitialAd.
package sg.bigo.ads.api;

public final class InterstitialAdLoader extends BaseAdLoader<InterstitialAdRequest> {
    private InterstitialAdLoader(Builder builder) {
        super(builder);
    }

    @Override
    Ad create(InterstitialAdRequest request) {
        return new InterstitialAd(request.slotId(), request.bid());
    }

    public static final class Builder extends BaseAdLoader.Builder<Builder, InterstitialAdLoader> {
        @Override
        public InterstitialAdLoader build() {
            return new InterstitialAdLoader(this);
        }
    }
}
