// Stand-in for androidx.core (not on Maven Central): ResourcesCompat, the one member the AdChoices
// icon calls, on the platform's own call.
package androidx.core.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    @Nullable
    public static Drawable getDrawable(Resources res, int id, @Nullable Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
