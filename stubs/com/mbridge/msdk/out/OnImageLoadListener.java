// Stand-in for the Mintegral SDK (not on any registry): the listener of a campaign's image fetch.
package com.mbridge.msdk.out;

import android.graphics.drawable.Drawable;

public interface OnImageLoadListener {
    void loadSuccess(Drawable drawable, int type);

    void loadError(String message);
}
