// Stand-in for the Bigo Ads SDK (not on any registry): Ad, the base of every loaded ad, with its
// bid, creative id, lifetime and destroy.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class Ad {
    /** A loaded ad expires this long after its load. */
    static final long LIFETIME_MS = 60L * 60L * 1000L;

    private static final AtomicInteger creativeCounter = new AtomicInteger();

    private final String slotId;
    private final AdBid bid;
    private final String creativeId;
    private final long loadedAt;
    private boolean destroyed;

    Ad(String slotId, String bid) {
        this.slotId = slotId;
        this.bid = bid == null || bid.isEmpty() ? null : new AdBid(bid);
        this.creativeId = slotId + "-" + creativeCounter.incrementAndGet();
        this.loadedAt = SystemClock.elapsedRealtime();
    }

    /** The bid of an ad loaded with a bid string, or null for an ad loaded without one. */
    public AdBid getBid() {
        return bid;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public boolean isExpired() {
        return destroyed || SystemClock.elapsedRealtime() - loadedAt >= LIFETIME_MS;
    }

    public void destroy() {
        destroyed = true;
    }

    final String slotId() {
        return slotId;
    }

    final boolean isDestroyed() {
        return destroyed;
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * The display of a full-screen ad: opened, impression, the ad type's own step (reward, splash
     * end; may be null), closed, each posted on the main looper in that order. A destroyed or
     * expired ad posts onAdError instead.
     */
    final void showFullScreen(final AdInteractionListener listener, final Runnable ownStep) {
        if (listener == null) return;
        if (isExpired()) {
            final AdError error = new AdError(AdError.ERROR_CODE_INTERNAL_ERROR,
                    destroyed ? "Ad is destroyed" : "Ad is expired");
            post(() -> listener.onAdError(error));
            return;
        }
        post(listener::onAdOpened);
        post(listener::onAdImpression);
        if (ownStep != null) post(ownStep);
        // onAdClosed follows onAdOpened at once, with no user dismissal in between, unlike a real
        // full-screen ad, which closes when the user leaves it.
        post(listener::onAdClosed);
    }
}
