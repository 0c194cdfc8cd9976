// Stand-in for the Bigo Ads SDK (not on any registry): SplashAdRequest, the request for a splash
// ad: slot id, the app's logo and name shown on the splash, and optional bid string.
package sg.bigo.ads.api;

public final class SplashAdRequest {
    private final String slotId;
    private final String bid;
    private final int appLogo;
    private final String appName;

    private SplashAdRequest(Builder builder) {
        slotId = builder.slotId;
        bid = builder.bid;
        appLogo = builder.appLogo;
        appName = builder.appName;
    }

    String slotId() {
        return slotId;
    }

    String bid() {
        return bid;
    }

    int appLogo() {
        return appLogo;
    }

    String appName() {
        return appName;
    }

    public static final class Builder {
        private String slotId;
        private String bid;
        private int appLogo;
        private String appName;

        public Builder withSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        /** The drawable resource id of the app logo; 0 means none. */
        public Builder withAppLogo(int appLogo) {
            this.appLogo = appLogo;
            return this;
        }

        public Builder withAppName(String appName) {
            this.appName = appName;
            return this;
        }

        /** A null or empty bid string loads without a bid. */
        public Builder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public SplashAdRequest build() {
            return new SplashAdRequest(this);
        }
    }
}
