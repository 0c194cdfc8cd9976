// Stand-in for Google Mobile Ads (not on Maven Central): MediationAdLoadCallback, how a mediation adapter
// answers a load: onSuccess with its ad gives back the callback for the ad's events.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT ad);

    void onFailure(AdError error);
}
