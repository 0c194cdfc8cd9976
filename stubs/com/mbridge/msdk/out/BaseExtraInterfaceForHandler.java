// Stand-in for the Mintegral SDK (not on any registry): the extra information that every handler
// and the banner view take.
package com.mbridge.msdk.out;

import org.json.JSONObject;

public interface BaseExtraInterfaceForHandler {
    void setExtraInfo(JSONObject extraInfo);
}
