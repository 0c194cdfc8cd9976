// Stand-in for the Bigo Ads SDK (not on any registry): InterstitialAdRequest, the request for an interstitial ad.
package sg.bigo.ads.api;

public final class InterstitialAdRequest extends BaseAdRequest {
    private InterstitialAdRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends BaseAdRequest.Builder<Builder> {
        public InterstitialAdRequest build() {
            return new InterstitialAdRequest(this);
        }
    }
}
