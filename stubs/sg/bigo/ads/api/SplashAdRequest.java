// Stand-in for the Bigo Ads SDK (not on any registry): SplashAdRequest, the request for a splash ad
// with the app's logo and name.
package sg.bigo.ads.api;

public final class SplashAdRequest extends BaseAdRequest {
    private final int appLogo;
    private final String appName;

    private SplashAdRequest(Builder builder) {
        super(builder);
        appLogo = builder.appLogo;
        appName = builder.appName;
    }

    int appLogo() {
        return appLogo;
    }

    String appName() {
        return appName;
    }

    public static final class Builder extends BaseAdRequest.Builder<Builder> {
        private int appLogo;
        private String appName;

        /** The drawable resource id of the app logo; 0 means none. */
        public Builder withAppLogo(int appLogo) {
            this.appLogo = appLogo;
            return this;
        }

        public Builder withAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public SplashAdRequest build() {
            return new SplashAdRequest(this);
        }
    }
}
