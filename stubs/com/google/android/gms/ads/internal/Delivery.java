// Stand-in for Google Mobile Ads (not on Maven Central): how every format's load is answered
// (stand-in internals, not the SDK's API; public only because Java packages share nothing else).
package com.google.android.gms.ads.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.regex.Pattern;

public final class Delivery {
    /** The domain of the errors Google Mobile Ads reports itself. */
    public static final String DOMAIN = "com.google.android.gms.ads";
    /** The adapter of the ads Google's own demand fills. */
    public static final String ADMOB = AdMobAdapter.class.getName();

    /** An AdMob ad unit id, or an Ad Manager ad unit path. */
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+|(/[\\w.-]+){2,}");
    private static final Set<Class<?>> initialized = ConcurrentHashMap.newKeySet();

    private Delivery() {
    }

    /** A custom event's load of one format, with the parts of its configuration. */
    public interface CustomLoad {
        void start(Adapter adapter, Bundle serverParameters, Bundle mediationExtras);
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Answers a load on the main thread. An ad unit id that is not of Google's form fails at once
     * with ERROR_CODE_INVALID_REQUEST. A request whose network extras name a custom event (an
     * Adapter subclass) is mediated through it first: a new instance, initialized once per class,
     * loads with the server parameters of the ad unit's mediation group (MediationGroups) and the
     * extras, and falls back to [ownFill] when it fails. Google's own demand ([ownFill]) fills
     * every other load.
     */
    public static void load(Context context, String adUnitId, AdRequest request, Consumer<LoadAdError> fail,
            CustomLoad custom, Runnable ownFill) {
        if (adUnitId == null || !AD_UNIT_ID.matcher(adUnitId).matches()) {
            LoadAdError error = new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                    "Invalid request: ad unit ID '" + adUnitId + "' is not a Google ad unit ID", DOMAIN, null);
            post(() -> fail.accept(error));
            return;
        }
        Class<? extends MediationExtrasReceiver> event = null;
        // Here the custom event comes from the request's network extras; Google's mediation takes
        // it from the ad unit's mediation group instead.
        for (Class<? extends MediationExtrasReceiver> receiver : request.getNetworkExtrasClasses()) {
            if (Adapter.class.isAssignableFrom(receiver)) event = receiver;
        }
        if (event == null) {
            post(ownFill);
            return;
        }
        final Class<? extends MediationExtrasReceiver> eventClass = event;
        post(() -> {
            Adapter adapter;
            try {
                adapter = (Adapter) eventClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                ownFill.run();
                return;
            }
            Bundle server = MediationGroups.serverParameters(adUnitId);
            Runnable start = () -> custom.start(adapter, server, request.getNetworkExtrasBundle(eventClass));
            // Initializes at a class's first load; the SDK initializes adapters during
            // MobileAds.initialize.
            if (!initialized.add(eventClass)) {
                start.run();
                return;
            }
            adapter.initialize(context, new InitializationCompleteCallback() {
                @Override
                public void onInitializationSucceeded() {
                    start.run();
                }

                @Override
                public void onInitializationFailed(String error) {
                    initialized.remove(eventClass);
                    ownFill.run();
                }
            }, Collections.singletonList(new MediationConfiguration(server)));
        });
    }
}
