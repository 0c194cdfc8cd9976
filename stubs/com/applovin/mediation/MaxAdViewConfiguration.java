// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAdViewConfiguration, how a MAX banner
// adapts its size: anchored or inline, to a width in dp, up to a height for inline banners.
package com.applovin.mediation;

public final class MaxAdViewConfiguration {
    private final AdaptiveType adaptiveType;
    private final int adaptiveWidth;
    private final int inlineMaximumHeight;

    private MaxAdViewConfiguration(Builder builder) {
        adaptiveType = builder.adaptiveType;
        adaptiveWidth = builder.adaptiveWidth;
        inlineMaximumHeight = builder.inlineMaximumHeight;
    }

    public static Builder builder() {
        return new Builder();
    }

    public AdaptiveType getAdaptiveType() {
        return adaptiveType;
    }

    public int getAdaptiveWidth() {
        return adaptiveWidth;
    }

    public int getInlineMaximumHeight() {
        return inlineMaximumHeight;
    }

    public enum AdaptiveType {
        ANCHORED, INLINE
    }

    public static final class Builder {
        private AdaptiveType adaptiveType = AdaptiveType.ANCHORED;
        private int adaptiveWidth = -1;
        private int inlineMaximumHeight = -1;

        public Builder setAdaptiveType(AdaptiveType type) {
            adaptiveType = type;
            return this;
        }

        public Builder setAdaptiveWidth(int width) {
            adaptiveWidth = width;
            return this;
        }

        public Builder setInlineMaximumHeight(int height) {
            inlineMaximumHeight = height;
            return this;
        }

        public MaxAdViewConfiguration build() {
            return new MaxAdViewConfiguration(this);
        }
    }
}
