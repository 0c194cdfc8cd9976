// Stand-in for the Bigo Ads SDK (not on any registry): NativeAdLoader, which loads a NativeAd.
package sg.bigo.ads.api;

public final class NativeAdLoader extends BaseAdLoader<NativeAdRequest> {
    private NativeAdLoader(Builder builder) {
        super(builder);
    }

    @Override
    Ad create(NativeAdRequest request) {
        return new NativeAd(request.slotId(), request.bid());
    }

    public static final class Builder extends BaseAdLoader.Builder<Builder, NativeAdLoader> {
        @Override
        public NativeAdLoader build() {
            return new NativeAdLoader(this);
        }
    }
}
