// Stand-in for the ironSource SDK (not on any registry): ContextProvider, which is told the
// activity in front for the shows; the stand-in's shows need none, so it keeps none.
package com.ironsource.environment;

import android.app.Activity;

public final class ContextProvider {
    private static final ContextProvider INSTANCE = new ContextProvider();

    private ContextProvider() {
    }

    public static ContextProvider getInstance() {
        return INSTANCE;
    }

    public void updateActivity(Activity activity) {
    }
}
