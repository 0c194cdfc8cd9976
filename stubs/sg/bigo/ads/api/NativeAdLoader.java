// Stand-in for the Bigo Ads SDK (not on any registry): NativeAdLoader, which loads a native ad and
// answers through its AdLoadListener on the main looper.
package sg.bigo.ads.api;

public final class NativeAdLoader {
    private final AdLoadListener listener;
    // The mediation extension JSON; kept with the loader, nothing reads it in this stand-in.
    private final String ext;

    private NativeAdLoader(Builder builder) {
        listener = builder.listener;
        ext = builder.ext;
    }

    /**
     * Posts onAdLoaded with a NativeAd for the request's slot id and bid, or onError (see
     * AdDelivery.load for the failure rules).
     */
    public void loadAd(final NativeAdRequest request) {
        AdDelivery.load(listener, request == null ? null : request.slotId(),
                () -> new NativeAd(request.slotId(), request.bid()));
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

        public NativeAdLoader build() {
            return new NativeAdLoader(this);
        }
    }
}
