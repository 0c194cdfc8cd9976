// Stand-in for the Yso Network SDK (not on any registry): YNManager's callbacks, through which a
// load and a show answer.
package com.ysocorp.ysonetwork;

import android.view.View;

import com.ysocorp.ysonetwork.enums.YNEnumActionError;

public final class YNManager {
    private YNManager() {
    }

    /** The answer to a load: YNEnumActionError.None when the ad is ready to show. */
    public interface ActionLoad {
        void onLoad(YNEnumActionError error);
    }

    /**
     * The display of an ad: its view, a click on it, and its close; hasSkipped is false when the ad
     * could not be shown at all, isCustom is true when a rewarded ad was watched to its end.
     */
    public interface ActionDisplay {
        void onDisplay(View view);

        void onClick();

        void onClose(boolean hasSkipped, boolean isCustom);
    }
}
