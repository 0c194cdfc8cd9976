// Stand-in for the LevelPlay SDK (not on any registry): the custom-network adapter API, the answer
// to a custom network's initialization.
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {
    void onInitSuccess();

    void onInitFailed(int errorCode, String errorMessage);
}
