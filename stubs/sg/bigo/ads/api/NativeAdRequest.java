// Stand-in for the Bigo Ads SDK (not on any registry): NativeAdRequest, the request for a native ad: slot
// id and optional bid string.
package sg.bigo.ads.api;

public final class NativeAdRequest {
    private final String slotId;
    private final String bid;

    private NativeAdRequest(Builder builder) {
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

        public NativeAdRequest build() {
            return new NativeAdRequest(this);
        }
    }
}
