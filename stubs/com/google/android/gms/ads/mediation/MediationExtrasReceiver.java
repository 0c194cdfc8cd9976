// Stand-in for Google Mobile Ads (not on Maven Central): MediationExtrasReceiver, an adapter class that
// requests can give network extras to (AdRequest.Builder.addNetworkExtrasBundle).
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
