// Stand-in for the AppLovin SDK (not on any registry): PackageNameHolder, which holds in its static
// field j the package name that the SDK reports for the app (null: the context's own). The adapter
// sets j by reflection; the stand-in reports no package name.
package com.applovin.impl.sdk;

public final class PackageNameHolder {
    private static String j;

    private PackageNameHolder() {
    }
}
