// Stand-in for the Bigo Ads SDK (not on any registry): BannerAdRequest, the request for a banner of
// the first of its accepted sizes.
package sg.bigo.ads.api;

public final class BannerAdRequest extends BaseAdRequest {
    private final AdSize[] adSizes;

    private BannerAdRequest(Builder builder) {
        super(builder);
        adSizes = builder.adSizes;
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

    public static final class Builder extends BaseAdRequest.Builder<Builder> {
        private AdSize[] adSizes;

        public Builder withAdSizes(AdSize... adSizes) {
            this.adSizes = adSizes == null ? null : adSizes.clone();
            return this;
        }

        public BannerAdRequest build() {
            return new BannerAdRequest(this);
        }
    }
}
