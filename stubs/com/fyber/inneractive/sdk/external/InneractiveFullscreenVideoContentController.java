// Stand-in for the DT Exchange SDK (com.fyber.inneractive.sdk, not on any registry): the content
// controller of a full-screen unit's video. The stand-in plays no video; the controller only
// stands in the unit's place for it.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {
}
