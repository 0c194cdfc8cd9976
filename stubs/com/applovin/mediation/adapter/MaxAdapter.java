// Stand-in for the AppLovin MAX SDK (not on any registry): MaxAdapter, a mediation adapter that MAX
// creates by class name (with its no-argument constructor) for a network; MAX destroys it when the
// ad it loaded is done with.
package com.applovin.mediation.adapter;

public interface MaxAdapter {
    void onDestroy();
}
