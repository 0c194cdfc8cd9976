package com.velvovik.mediation.core;

import android.content.Context;

import ads.AdError2;
import com.velvovik.mediation.MediationPrivacy;

/** What a network adapter gets to initialize its SDK; it answers with onSuccess or fail. */
public interface InitRequest {
    String getAppId();

    Context getContext();

    MediationPrivacy getPrivacy();

    boolean isTesting();

    boolean isDebugMode();

    int getInt(String key, int fallback);

    String getString(String key);

    /** The network's configured units, with their labels and parameters. */
    Iterable<? extends AdExtras> getExtras();

    void onSuccess();

    /**
     * The alternative to onSuccess, with the error that stopped the network's SDK from starting.
     */
    void fail(AdError2 error);
}
