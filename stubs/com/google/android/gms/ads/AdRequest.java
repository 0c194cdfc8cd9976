// Stand-in for Google Mobile Ads (not on Maven Central): AdRequest and its Builder. The request
// keeps what it is given (but the ad string) so that the loads (and tests) can read it.
package com.google.android.gms.ads;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdRequest {
    /** A request Google refuses: an ad unit id that is empty or not of Google's form. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Builder builder;

    private AdRequest(Builder builder) {
        this.builder = builder;
    }

    @Nullable
    public String getRequestAgent() {
        return builder.requestAgent;
    }

    public Set<String> getKeywords() {
        return new java.util.LinkedHashSet<>(builder.keywords);
    }

    @Nullable
    public String getContentUrl() {
        return builder.contentUrl;
    }

    public int getHttpTimeoutMillis() {
        return builder.httpTimeoutMillis;
    }

    /** The extras the request gives the adapter class, or null. */
    @Nullable
    public Bundle getNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass) {
        return builder.extras.get(adapterClass);
    }

    /** The adapter classes that the request gives extras to, in the order they were added. */
    public Set<Class<? extends MediationExtrasReceiver>> getNetworkExtrasClasses() {
        return builder.extras.keySet();
    }

    public static final class Builder {
        private String requestAgent;
        private String contentUrl;
        private int httpTimeoutMillis = 60000;
        private final List<String> keywords = new ArrayList<>();
        private final Map<Class<? extends MediationExtrasReceiver>, Bundle> extras = new LinkedHashMap<>();

        /** The bid response of a bidding load; the stand-in fills with its own ad and keeps none. */
        public Builder setAdString(String adString) {
            return this;
        }

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setHttpTimeoutMillis(int millis) {
            httpTimeoutMillis = millis;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle networkExtras) {
            extras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
