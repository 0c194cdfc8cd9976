// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): what the loaders and ads of
// every format share (stand-in internals, not the SDK's API; public only because Java packages share
// nothing else): the SDK's state, the load rules and the data of a loaded ad.
package com.yandex.mobile.ads.internal;

import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdInfo;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.Creative;
import com.yandex.mobile.ads.common.ImpressionData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class AdServer {
    private static final List<AdRequest> requests = new CopyOnWriteArrayList<>();
    private static final AtomicInteger creativeCounter = new AtomicInteger();
    private static volatile boolean initialized;

    private AdServer() {
    }

    public static void initialize() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The request of every load, in order, as the SDK was given it. */
    public static List<AdRequest> requests() {
        return requests;
    }

    /**
     * Answers a load on the main looper: AdRequestError 1 (internal) while the SDK is not
     * initialized, 2 (invalid request) for a null or blank ad unit id; otherwise [fill] runs.
     */
    public static void load(AdRequest request, Consumer<AdRequestError> fail, Runnable fill) {
        requests.add(request);
        String unit = request.getAdUnitId();
        AdRequestError error = null;
        if (!initialized) {
            error = new AdRequestError(1, "Mobile Ads SDK is not initialized");
        } else if (unit == null || unit.trim().isEmpty()) {
            error = new AdRequestError(2, "Ad unit id is empty");
        }
        AdRequestError failure = error;
        post(() -> {
            if (failure != null) fail.accept(failure);
            else fill.run();
        });
    }

    /** A new creative of the request's ad unit, "<ad unit id>-<n>". */
    public static AdInfo newAdInfo(AdRequest request) {
        String id = request.getAdUnitId() + "-" + creativeCounter.incrementAndGet();
        return new AdInfo(Collections.singletonList(new Creative(id)));
    }

    /**
     * The impression data of an ad of [adType] loaded for [request]: its ad unit, type and currency,
     * and, for an ad won in an auction whose bidding data is a price (a CPM in USD), the revenue of
     * the impression in USD.
     */
    public static ImpressionData impressionData(AdRequest request, String adType) {
        JSONObject data = new JSONObject();
        try {
            data.put("adUnitId", request.getAdUnitId()).put("adType", adType).put("currency", "USD");
            String bid = request.getBiddingData();
            if (bid != null) {
                double cpm = Double.parseDouble(bid.trim());
                if (!Double.isNaN(cpm) && !Double.isInfinite(cpm)) {
                    data.put("revenueUSD", cpm / 1000.0).put("precision", "precise");
                }
            }
        } catch (NumberFormatException | JSONException e) {
            // Bidding data that is no price leaves the revenue out.
        }
        return new ImpressionData(data.toString());
    }
}
