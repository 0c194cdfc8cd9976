// Stand-in for the Mintegral SDK (not on any registry): the extra information that every handler
// and the banner view take; the stand-in draws no watermark, so it keeps none of it.
package com.mbridge.msdk.out;

import org.json.JSONObject;

public interface BaseExtraInterfaceForHandler {
    default void setExtraInfo(JSONObject extraInfo) {
    }
}
