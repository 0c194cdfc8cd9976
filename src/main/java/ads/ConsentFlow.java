package ads;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.velvovik.internal.consent.ConsentTask;

/** How the app wants the user's consent to be asked. */
public class ConsentFlow {
    /** Told with the consent status once the flow has ended. */
    public interface DismissListener {
        void onDismiss(int status);
    }

    /**
     * The flow is enabled unless the app turns it off.
     */
    private boolean enabled = true;
    @Nullable
    private DismissListener dismissListener;
    /**
     * The Activity is held by a strong reference until setActivity(null) clears it.
     */
    @Nullable
    private Activity activity;
    @Nullable
    private String privacyPolicyUrl;
    /**
     * The value stays 0 unless set, and it is stored as given with no range check.
     */
    private int debugGeography;
    private boolean forceTesting;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Nullable
    public DismissListener getDismissListener() {
        return dismissListener;
    }

    public void setDismissListener(@Nullable DismissListener listener) {
        dismissListener = listener;
    }

    @Nullable
    public Activity getActivity() {
        return activity;
    }

    public void setActivity(@Nullable Activity activity) {
        this.activity = activity;
    }

    @Nullable
    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(@Nullable String url) {
        privacyPolicyUrl = url;
    }

    public int getDebugGeography() {
        return debugGeography;
    }

    public void setDebugGeography(int geography) {
        debugGeography = geography;
    }

    public boolean getForceTesting() {
        return forceTesting;
    }

    public void setForceTesting(boolean force) {
        forceTesting = force;
    }

    /**
     * Shows the consent dialog now, on the flow's activity or the one in front; forced, also where
     * no regulation needs it or the user has answered. The status goes to the dismiss listener.
     * (The builder's flow is presented by the SDK itself at initialization.)
     */
    public void show(boolean forced) {
        // The task gets this flow object itself, and run() is called directly, with no thread
        // switch in this method.
        new ConsentTask(this, forced, false, "ConsentFlow.show").run();
    }
}
