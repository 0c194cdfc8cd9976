// Stand-in for the Yango (Yandex Mobile Ads) SDK (not on any registry): AdTargeting, what the app
// tells about its user; it keeps what it was given.
package com.yandex.mobile.ads.common;

import android.location.Location;

import java.util.List;

public final class AdTargeting {
    private final String age;
    private final String gender;
    private final Location location;
    private final List<String> contextTags;

    private AdTargeting(Builder builder) {
        age = builder.age;
        gender = builder.gender;
        location = builder.location;
        contextTags = builder.contextTags;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public Location getLocation() {
        return location;
    }

    public List<String> getContextTags() {
        return contextTags;
    }

    public static final class Builder {
        private String age;
        private String gender;
        private Location location;
        private List<String> contextTags;

        public Builder setAge(String age) {
            this.age = age;
            return this;
        }

        public Builder setGender(String gender) {
            this.gender = gender;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setContextTags(List<String> contextTags) {
            this.contextTags = contextTags;
            return this;
        }

        public AdTargeting build() {
            return new AdTargeting(this);
        }
    }
}
