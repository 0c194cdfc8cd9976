// Stand-in for the Bigo Ads SDK (not on any registry): InterstitialAdLoader, which loads an interstitial and
// answers through its AdLoadListener on the main looper.
package sg.bigo.ads.api;

public final class InterstitialAdLoader {
    private final AdLoadListener listener;
    // The mediation extension JSON; kept with the loader, nothing reads it in this stand-in.
    private final String ext;

    private InterstitialAdLoader(Builder builder) {
        listener = builder.listener;
        ext = builder.ext;
    }

    /**
     * Posts onAdLoaded with a InterstitialAd for the request's slot id and bid, or onError (see
     * AdDelivery.load for the failure rules).
     */
    public void loadAd(final InterstitialAdRequest request) {
        AdDelivery.load(listener, request == null ? null : request.slotId(),
                () -> new InterstitialAd(request.slotId(), request.bid()));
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

        public InterstitialAdLoader build() {
            return new InterstitialAdLoader(this);
        }
    }
}
