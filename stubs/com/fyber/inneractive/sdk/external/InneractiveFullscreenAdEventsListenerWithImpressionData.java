// Stand-in for the DT Exchange SDK (com.fyber.inneractive.sdk, not on any registry): the events of
// a full-screen unit: its dismiss beside the events of every unit.
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullscreenAdEventsListenerWithImpressionData extends InneractiveUnitController.EventsListener {
    void onAdDismissed(InneractiveAdSpot spot);
}
