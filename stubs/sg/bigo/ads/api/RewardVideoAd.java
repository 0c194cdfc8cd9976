// Stand-in for the Bigo Ads SDK (not on any registry): RewardVideoAd, a loaded full-screen
// rewarded video.
package sg.bigo.ads.api;

import android.content.Context;

public final class RewardVideoAd extends Ad {
    private RewardAdInteractionListener listener;

    RewardVideoAd(String slotId, String bid) {
        super(slotId, bid);
    }

    public void setAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Posts onAdOpened, onAdImpression, onAdRewarded, onAdClosed; onAdError if destroyed or
     * expired.
     */
    public void show(Context context) {
        final RewardAdInteractionListener target = listener;
        showFullScreen(target, target == null ? null : target::onAdRewarded);
    }
}
