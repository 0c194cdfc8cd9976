// Stand-in for the Bigo Ads SDK (not on any registry): BannerAdLoader, which loads a banner and
// answers through its AdLoadListener on the main looper.
package sg.bigo.ads.api;

public final class BannerAdLoader {
    private final AdLoadListener listener;
    // The mediation extension JSON; kept with the loader, nothing reads it in this stand-in.
    private final String ext;

    private BannerAdLoader(Builder builder) {
        listener = builder.listener;
        ext = builder.ext;
    }

    /**
     * Posts onAdLoaded with a BannerAd for the request's slot id, bid and first size, or onError
     * (see AdDelivery.load for the failure rules).
     */
    public void loadAd(final BannerAdRequest request) {
        AdDelivery.load(listener, request == null ? null : request.slotId(),
                () -> new BannerAd(request.slotId(), request.bid(), request.adSize()));
    }

    public static final class Builder {
        private AdLoadListener listener;
        private String ext;

        public Builder withAdLoadListener(AdLoadListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withExt(String ext) {
            this.ext = ext;
            return this;
        }

        public BannerAdLoader build() {
            return new BannerAdLoader(this);
        }
    }
}
