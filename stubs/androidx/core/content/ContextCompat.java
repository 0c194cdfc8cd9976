// Stand-in for androidx.core (not on Maven Central): ContextCompat, the one member the native ad
// templates call, on the platform's own call.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public final class ContextCompat {
    private ContextCompat() {
    }

    @Nullable
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
