// Stand-in for the Yso Network SDK (not on any registry): the activity of its web ads, which the
// adapter names as the network's activity. This stand-in shows its ads in the app's activity.
package com.ysocorp.ysonetwork.webview;

import android.app.Activity;

public class YNWebViewActivity extends Activity {
}
