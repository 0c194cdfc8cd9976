// Stand-in for the AppLovin SDK (not on any registry): m_2, which holds in its static field j the
// package name that the SDK reports for the app (null: the context's own). The adapter sets j by
// reflection; the stand-in reports no package name.
package com.applovin.impl.sdk;

public final class m_2 {
    private static String j;

    private m_2() {
    }
}
