package cas;

import java.util.Collection;

import androidx.annotation.Nullable;

/** What the app tells the networks about its user, for targeting. */
public final class TargetingOptions {
    /** 0 unknown, 1 male, 2 female. */
    private int gender;
    private int age;
    @Nullable
    private Collection<String> keywords;
    /** The address of the app's content that ads go with. */
    @Nullable
    private String contentUrl;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    @Nullable
    public Collection<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(@Nullable Collection<String> keywords) {
        this.keywords = keywords;
    }

    @Nullable
    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(@Nullable String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
