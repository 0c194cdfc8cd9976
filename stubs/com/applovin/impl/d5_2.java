// Stand-in for the AppLovin SDK (not on any registry): d5_2, where the internal settings' values are
// set. The stand-in acts on none of them, so it keeps none.
package com.applovin.impl;

public final class d5_2 {
    /** The stand-in acts on no internal setting, so the value is not kept. */
    public void a(c5_2 key, Object value) {
    }
}
