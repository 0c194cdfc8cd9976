// Stand-in for the Bigo Ads SDK (not on any registry): RewardAdInteractionListener, the interaction
// callbacks of a rewarded video, adding the reward.
package sg.bigo.ads.api;

public interface RewardAdInteractionListener extends AdInteractionListener {
    void onAdRewarded();
}
