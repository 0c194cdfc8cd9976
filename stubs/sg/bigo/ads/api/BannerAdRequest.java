// Stand-in for the Bigo Ads SDK (not on any registry): BannerAdRequest, the request for a banner:
// slot id, accepted ad sizes in order of preference and optional bid string.
package sg.bigo.ads.api;

public final class BannerAdRequest {
    private final String slotId;
    private final String bid;
    private final AdSize[] adSizes;

    private BannerAdRequest(Builder builder) {
        slotId = builder.slotId;
        bid = builder.bid;
        adSizes = builder.adSizes;
    }

    String slotId() {
        return slotId;
    }

    String bid() {
        return bid;
    }

    /** The first accepted size, or AdSize.BANNER when the request named none. */
    AdSize adSize() {
        if (adSizes != null) {
            for (AdSize size : adSizes) {
                if (size != null) return size;
            }
        }
        return AdSize.BANNER;
    }

    public static final class Builder {
        private String slotId;
        private String bid;
        private AdSize[] adSizes;

        public Builder withSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder withAdSizes(AdSize... adSizes) {
            this.adSizes = adSizes == null ? null : adSizes.clone();
            return this;
        }

        /** A null or empty bid string loads without a bid. */
        public Builder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public BannerAdRequest build() {
            return new BannerAdRequest(this);
        }
    }
}
