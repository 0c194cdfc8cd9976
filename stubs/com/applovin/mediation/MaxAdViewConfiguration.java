// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAdViewConfiguration, how a MAX banner
// adapts its size: to a width in dp (whether it is anchored or inline, and an inline banner's
// maximum height, are taken but not kept).
package com.applovin.mediation;

public final class MaxAdViewConfiguration {
    private final int adaptiveWidth;

    private MaxAdViewConfiguration(Builder builder) {
        adaptiveWidth = builder.adaptiveWidth;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getAdaptiveWidth() {
        return adaptiveWidth;
    }

    public enum AdaptiveType {
        ANCHORED, INLINE
    }

    public static final class Builder {
        private int adaptiveWidth = -1;

        /** The stand-in's banner takes only the adaptive width, so the type is not kept. */
        public Builder setAdaptiveType(AdaptiveType type) {
            return this;
        }

        public Builder setAdaptiveWidth(int width) {
            adaptiveWidth = width;
            return this;
        }

        /** The stand-in's banner takes only the adaptive width, so the height is not kept. */
        public Builder setInlineMaximumHeight(int height) {
            return this;
        }

        public MaxAdViewConfiguration build() {
            return new MaxAdViewConfiguration(this);
        }
    }
}
