// Stand-in for Google Play services' internal Handler subclass (play-services-basement, not on
// Maven Central): a Handler on the given looper.
package com.google.android.gms.internal.common;

import android.os.Handler;
import android.os.Looper;

public class zzg extends Handler {
    public zzg(Looper looper) {
        super(looper);
    }
}
