// Stand-in for the Bigo Ads SDK (not on any registry): RewardVideoAdRequest, the request for a rewarded video: slot
// id and optional bid string.
package sg.bigo.ads.api;

public final class RewardVideoAdRequest {
    private final String slotId;
    private final String bid;

    private RewardVideoAdRequest(Builder builder) {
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

        public RewardVideoAdRequest build() {
            return new RewardVideoAdRequest(this);
        }
    }
}
