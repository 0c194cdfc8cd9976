// Stand-in for Google Mobile Ads (not on Maven Central): AdValue, the value of an impression in
// micros of its currency, with how precise it is.
package com.google.android.gms.ads;

public final class AdValue {
    /** The precision types of a value. */
    public static final class PrecisionType {
        /**
         * The SDK also has UNKNOWN (0) and PUBLISHER_PROVIDED (2), which are absent here.
         */
        public static final int ESTIMATED = 1;
        public static final int PRECISE = 3;

        private PrecisionType() {
        }
    }

    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
