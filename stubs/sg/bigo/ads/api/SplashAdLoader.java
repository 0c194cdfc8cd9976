// Stand-in for the Bigo Ads SDK (not on any registry): SplashAdLoader, which loads a splash ad and
// answers through its AdLoadListener on the main looper.
package sg.bigo.ads.api;

public final class SplashAdLoader {
    private final AdLoadListener listener;
    // The mediation extension JSON; kept with the loader, nothing reads it in this stand-in.
    private final String ext;

    private SplashAdLoader(Builder builder) {
        listener = builder.listener;
        ext = builder.ext;
    }

    /**
     * Posts onAdLoaded with a SplashAd for the request's slot id, bid, app logo and app name, or
     * onError (see AdDelivery.load for the failure rules).
     */
    public void loadAd(final SplashAdRequest request) {
        AdDelivery.load(listener, request == null ? null : request.slotId(),
                () -> new SplashAd(request.slotId(), request.bid(), request.appLogo(),
                        request.appName()));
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

        public SplashAdLoader build() {
            return new SplashAdLoader(this);
        }
    }
}
