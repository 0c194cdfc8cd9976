// Stand-in for the Bigo Ads SDK (not on any registry): what every ad loader does, load the ad of a
// request and answer through its AdLoadListener on the main looper, and the builder part they share.
package sg.bigo.ads.api;

public abstract class BaseAdLoader<R extends BaseAdRequest> {
    private final AdLoadListener listener;

    BaseAdLoader(Builder<?, ?> builder) {
        listener = builder.listener;
    }

    /** Posts onAdLoaded with the ad for the request, or onError (see AdDelivery.load for the rules). */
    public void loadAd(final R request) {
        AdDelivery.load(listener, request == null ? null : request.slotId(), () -> create(request));
    }

    abstract Ad create(R request);

    public abstract static class Builder<B extends Builder<B, L>, L> {
        private AdLoadListener listener;

        @SuppressWarnings("unchecked")
        public B withAdLoadListener(AdLoadListener listener) {
            this.listener = listener;
            return (B) this;
        }

        /** The mediation extension JSON; this stand-in keeps nothing of it. */
        @SuppressWarnings("unchecked")
        public B withExt(String ext) {
            return (B) this;
        }

        public abstract L build();
    }
}
