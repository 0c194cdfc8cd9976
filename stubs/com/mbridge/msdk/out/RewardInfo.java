// Stand-in for the Mintegral SDK (not on any registry): RewardInfo, whether a closed video was
// watched to its end.
package com.mbridge.msdk.out;

public final class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) {
        this.completeView = completeView;
    }

    public boolean isCompleteView() {
        return completeView;
    }
}
