// Stand-in for the Mintegral SDK (not on any registry): the native handler that loads the campaign
// of a bid token.
package com.mbridge.msdk.out;

import android.content.Context;

import java.util.Map;

public class MBBidNativeHandler extends MBNativeHandler {
    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        super(properties, context);
    }

    public void bidLoad(String token) {
        startLoad(token);
    }

    public void bidRelease() {
        release();
    }
}
