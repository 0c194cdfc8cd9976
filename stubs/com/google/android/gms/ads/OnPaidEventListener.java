// Stand-in for Google Mobile Ads (not on Maven Central): OnPaidEventListener, told the value of an
// impression.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
