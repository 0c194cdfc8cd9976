// Stand-in for the Bigo Ads SDK (not on any registry): RewardVideoAdRequest, the request for a rewarded video.
package sg.bigo.ads.api;

public final class RewardVideoAdRequest extends BaseAdRequest {
    private RewardVideoAdRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends BaseAdRequest.Builder<Builder> {
        public RewardVideoAdRequest build() {
            return new RewardVideoAdRequest(this);
        }
    }
}
