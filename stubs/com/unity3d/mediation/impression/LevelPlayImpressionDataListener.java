// Stand-in for the LevelPlay SDK (not on any registry): the listener of impression data.
package com.unity3d.mediation.impression;

public interface LevelPlayImpressionDataListener {
    void onImpressionSuccess(LevelPlayImpressionData impressionData);
}
