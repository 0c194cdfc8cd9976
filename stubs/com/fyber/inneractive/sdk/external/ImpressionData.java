// Stand-in for the DT Exchange SDK (com.fyber.inneractive.sdk, not on any registry):
// ImpressionData, what the SDK tells of a shown ad: its creative id and, when known, its price.
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    private final String creativeId;
    private final Pricing pricing;

    public ImpressionData(String creativeId, Pricing pricing) {
        this.creativeId = creativeId;
        this.pricing = pricing;
    }

    public String getCreativeId() {
        return creativeId;
    }

    /** The price of the impression, or null when unknown. */
    public Pricing getPricing() {
        return pricing;
    }

    public static class Pricing {
        private final String currency;
        private final double value;

        /** The value is the price of this one impression in the currency. */
        public Pricing(String currency, double value) {
            this.currency = currency;
            this.value = value;
        }

        public String getCurrency() {
            return currency;
        }

        public double getValue() {
            return value;
        }
    }
}
