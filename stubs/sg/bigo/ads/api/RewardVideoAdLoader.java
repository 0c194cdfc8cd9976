// Stand-in for the Bigo Ads SDK (not on any registry): RewardVideoAdLoader, which loads a rewarded video and
// answers through its AdLoadListener on the main looper.
package sg.bigo.ads.api;

public final class RewardVideoAdLoader {
    private final AdLoadListener listener;
    // The mediation extension JSON; kept with the loader, nothing reads it in this stand-in.
    private final String ext;

    private RewardVideoAdLoader(Builder builder) {
        listener = builder.listener;
        ext = builder.ext;
    }

    /**
     * Posts onAdLoaded with a RewardVideoAd for the request's slot id and bid, or onError (see
     * AdDelivery.load for the failure rules).
     */
    public void loadAd(final RewardVideoAdRequest request) {
        AdDelivery.load(listener, request == null ? null : request.slotId(),
                () -> new RewardVideoAd(request.slotId(), request.bid()));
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

        public RewardVideoAdLoader build() {
            return new RewardVideoAdLoader(this);
        }
    }
}
