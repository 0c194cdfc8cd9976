// Stand-in for the AppLovin SDK (not on any registry): m_2, which holds in its static field j the
// package name that the SDK reports for the app (null: the context's own).
package com.applovin.impl.sdk;

import android.content.Context;

public final class m_2 {
    private static String j;

    private m_2() {
    }

    public static String packageName(Context context) {
        return j != null ? j : context.getPackageName();
    }
}
