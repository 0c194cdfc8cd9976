// Stand-in for the Bigo Ads SDK (not on any registry): the WebView request hook,
// WebRequestInterceptor, that sg.bigo.ads.vpaid.VpaidResourceInterceptor extends.
package sg.bigo.ads.webview;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public class WebRequestInterceptor {
    public WebRequestInterceptor() {
    }

    /** Serves nothing itself: null lets the WebView load the URL on its own. */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }
}
