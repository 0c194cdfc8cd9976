// Stand-in for the LevelPlay SDK (not on any registry): the custom-network adapter API, what every
// ad unit of a custom network tells LevelPlay of a load that failed.
package com.ironsource.mediationsdk.adunit.adapter.internal.listener;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

public interface AdapterAdListener {
    void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage);
}
