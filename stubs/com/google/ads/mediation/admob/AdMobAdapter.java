// Stand-in for Google Mobile Ads (not on Maven Central): AdMobAdapter, Google's own network. A
// request's extras for it (npa, rdp, placement_req_id...) are settings of Google's own demand; its
// class name is the ResponseInfo adapter of every ad Google fills itself.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AdMobAdapter implements MediationExtrasReceiver {
}
