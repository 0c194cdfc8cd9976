// Stand-in for the DT Exchange SDK (com.fyber.inneractive.sdk, not on any registry):
// InneractiveAdSpot, which loads one ad, for a spot id or from a bid's markup, into the first of
// its unit controllers.
package com.fyber.inneractive.sdk.external;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class InneractiveAdSpot {
    /** A loaded ad expires this long after its load. */
    static final long LIFETIME_MS = 60L * 60L * 1000L;

    private static final AtomicInteger creativeCounter = new AtomicInteger();

    private final List<InneractiveUnitController> controllers = new ArrayList<>();
    private RequestListener requestListener;
    private InneractiveUnitController selected;
    private String creativeId;
    private long loadedAt;
    private boolean shown;
    private boolean destroyed;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController controller) {
        controller.spot = this;
        controllers.add(controller);
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    /**
     * Requests an ad for the request's spot id. Spot ids are numbers: a null or empty one fails
     * with INVALID_INPUT, any other that is not a number with ERROR_CONFIGURATION_NO_SUCH_SPOT.
     */
    public void requestAd(InneractiveAdRequest request) {
        String spotId = request == null ? null : request.getSpotId();
        InneractiveErrorCode error = spotId == null || spotId.isEmpty() ? InneractiveErrorCode.INVALID_INPUT
                : spotId.matches("[0-9]+") ? null : InneractiveErrorCode.ERROR_CONFIGURATION_NO_SUCH_SPOT;
        load(spotId, error);
    }

    /** Loads the ad of a bid's markup; a null or empty markup fails with INVALID_INPUT. */
    public void loadAd(String markup) {
        load("bid", markup == null || markup.isEmpty() ? InneractiveErrorCode.INVALID_INPUT : null);
    }

    /**
     * Answers on the main looper: SDK_NOT_INITIALIZED before initialization, the given error, or
     * UNSUPPORTED_SPOT for a spot without a unit controller; otherwise the first unit controller
     * holds the ad and onInneractiveSuccessfulAdRequest is called. A destroyed spot answers nothing.
     */
    private void load(String name, InneractiveErrorCode given) {
        final InneractiveErrorCode error = !InneractiveAdManager.isInitialized()
                ? InneractiveErrorCode.SDK_NOT_INITIALIZED
                : given != null ? given : controllers.isEmpty() ? InneractiveErrorCode.UNSUPPORTED_SPOT : null;
        InneractiveAdManager.post(() -> {
            RequestListener listener = requestListener;
            if (destroyed || listener == null) return;
            if (error != null) {
                listener.onInneractiveFailedAdRequest(this, error);
                return;
            }
            selected = controllers.get(0);
            creativeId = name + "-" + creativeCounter.incrementAndGet();
            loadedAt = SystemClock.elapsedRealtime();
            listener.onInneractiveSuccessfulAdRequest(this);
        });
    }

    /** Whether an ad is loaded and neither shown nor destroyed. */
    public boolean isReady() {
        return selected != null && !shown && !destroyed;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return selected;
    }

    public void destroy() {
        destroyed = true;
        requestListener = null;
    }

    boolean isExpired() {
        return SystemClock.elapsedRealtime() - loadedAt >= LIFETIME_MS;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    void markShown() {
        shown = true;
    }

    /** The data of the ad's impression: its creative id; the stand-in knows no price. */
    ImpressionData impressionData() {
        return new ImpressionData(creativeId, null);
    }

    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }
}
