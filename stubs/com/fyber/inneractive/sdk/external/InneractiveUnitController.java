// Stand-in for the DT Exchange SDK (com.fyber.inneractive.sdk, not on any registry):
// InneractiveUnitController, the base of the controllers that display a spot's ad, and the error
// of a failed display; the events that every unit's listener gets.
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {
    /** The spot that this controller was added to. */
    InneractiveAdSpot spot;

    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }

    /** The events of every unit: its impression, with the impression's data, clicks and errors. */
    public interface EventsListener {
        void onAdImpression(InneractiveAdSpot spot);

        void onAdImpression(InneractiveAdSpot spot, ImpressionData data);

        void onAdClicked(InneractiveAdSpot spot);

        void onAdWillCloseInternalBrowser(InneractiveAdSpot spot);

        void onAdWillOpenExternalApp(InneractiveAdSpot spot);

        void onAdEnteredErrorState(InneractiveAdSpot spot, AdDisplayError error);
    }
}
