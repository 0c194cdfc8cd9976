// Stand-in for the Bigo Ads SDK (not on any registry): RewardVideoAdLoader, which loads a RewardVideoAd.
package sg.bigo.ads.api;

public final class RewardVideoAdLoader extends BaseAdLoader<RewardVideoAdRequest> {
    private RewardVideoAdLoader(Builder builder) {
        super(builder);
    }

    @Override
    Ad create(RewardVideoAdRequest request) {
        return new RewardVideoAd(request.slotId(), request.bid());
    }

    public static final class Builder extends BaseAdLoader.Builder<Builder, RewardVideoAdLoader> {
        @Override
        public RewardVideoAdLoader build() {
            return new RewardVideoAdLoader(this);
        }
    }
}
