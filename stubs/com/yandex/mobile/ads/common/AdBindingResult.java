// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): the result of binding a
// native ad to the app's views.
package com.yandex.mobile.ads.common;

public abstract class AdBindingResult {
    private AdBindingResult() {
    }

    public static final class Success extends AdBindingResult {
    }

    public static final class Failure extends AdBindingResult {
        private final String missingAssetName;
        private final Throwable exception;

        /** [missingAssetName]: the asset that has no view to show it, or null for another failure. */
        public Failure(String missingAssetName, Throwable exception) {
            this.missingAssetName = missingAssetName;
            this.exception = exception;
        }

        public String getMissingAssetName() {
            return missingAssetName;
        }

        public Throwable getException() {
            return exception;
        }
    }
}
