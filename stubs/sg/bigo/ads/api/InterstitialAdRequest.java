// Stand-in for the Bigo Ads SDK (not on any registry): InterstitialAdRequest, the request for an interstitial: slot
// id and optional bid string.
package sg.bigo.ads.api;

public final class InterstitialAdRequest {
    private final String slotId;
    private final String bid;

    private InterstitialAdRequest(Builder builder) {
        slotId = builder.slotId;
        bid = builder.bid;
    }

    String slotId() {
        return slotId;
    }

    String bid() {
        return bid;
    }

    public static final class Builder {
        private String slotId;
        private String bid;

        public Builder withSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        /** A null or empty bid string loads without a bid. */
        public Builder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public InterstitialAdRequest build() {
            return new InterstitialAdRequest(this);
        }
    }
}
