// Stand-in for the ironSource Ads bidding SDK (not on any registry): BannerAdRequest, the instance, bid response and size to load.
package com.unity3d.ironsourceads.banner;

import android.content.Context;

import com.unity3d.ironsourceads.AdSize;

public final class BannerAdRequest {
    final Context context;
    final String instanceId;
    final String adm;
    final AdSize size;

    private BannerAdRequest(Builder builder) {
        context = builder.context;
        instanceId = builder.instanceId;
        adm = builder.adm;
        size = builder.size;
    }

    public static final class Builder {
        private final Context context;
        private final String instanceId;
        private final String adm;
        private final AdSize size;

        public Builder(Context context, String instanceId, String adm, AdSize size) {
            this.context = context;
            this.instanceId = instanceId;
            this.adm = adm;
            this.size = size;
        }

        public BannerAdRequest build() {
            return new BannerAdRequest(this);
        }
    }
}
