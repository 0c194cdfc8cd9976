// Stand-in for the Bigo Ads SDK (not on any registry): NativeAdRequest, the request for a native ad.
package sg.bigo.ads.api;

public final class NativeAdRequest extends BaseAdRequest {
    private NativeAdRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends BaseAdRequest.Builder<Builder> {
        public NativeAdRequest build() {
            return new NativeAdRequest(this);
        }
    }
}
