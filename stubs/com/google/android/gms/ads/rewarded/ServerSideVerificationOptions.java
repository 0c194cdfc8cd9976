// Stand-in for Google Mobile Ads (not on Maven Central): ServerSideVerificationOptions, the user id
// and custom data of a reward's server-side verification, which the stand-in does not make, so
// neither is kept.
package com.google.android.gms.ads.rewarded;

public final class ServerSideVerificationOptions {
    private ServerSideVerificationOptions() {
    }

    public static final class Builder {
        /** The stand-in verifies no reward with a server, so the user id is not kept. */
        public Builder setUserId(String userId) {
            return this;
        }

        /** The stand-in verifies no reward with a server, so the custom data is not kept. */
        public Builder setCustomData(String customData) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
