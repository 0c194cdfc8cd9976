// Stand-in for the Bigo Ads SDK (not on any registry): what every ad request holds, a slot id and an
// optional bid string, and the builder part they share.
package sg.bigo.ads.api;

public abstract class BaseAdRequest {
    private final String slotId;
    private final String bid;

    BaseAdRequest(Builder<?> builder) {
        slotId = builder.slotId;
        bid = builder.bid;
    }

    String slotId() {
        return slotId;
    }

    String bid() {
        return bid;
    }

    public abstract static class Builder<B extends Builder<B>> {
        private String slotId;
        private String bid;

        public B withSlotId(String slotId) {
            this.slotId = slotId;
            return self();
        }

        /** A null or empty bid string loads without a bid. */
        public B withBid(String bid) {
            this.bid = bid;
            return self();
        }

        @SuppressWarnings("unchecked")
        final B self() {
            return (B) this;
        }
    }
}
