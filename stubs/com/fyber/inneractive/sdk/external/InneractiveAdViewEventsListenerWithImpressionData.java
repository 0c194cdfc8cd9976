// Stand-in for the DT Exchange SDK (com.fyber.inneractive.sdk, not on any registry): the events of
// an ad view (banner) unit: expand, resize and collapse beside the events of every unit.
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListenerWithImpressionData extends InneractiveUnitController.EventsListener {
    void onAdExpanded(InneractiveAdSpot spot);

    void onAdResized(InneractiveAdSpot spot);

    void onAdCollapsed(InneractiveAdSpot spot);
}
