// Stand-in for the AppLovin SDK (not on any registry): AppLovinFullscreenActivity, the activity the
// SDK shows full-screen ads in; the adapter only names its class.
package com.applovin.adview;

import android.app.Activity;

public class AppLovinFullscreenActivity extends Activity {
}
