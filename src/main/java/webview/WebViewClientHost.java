package webview;

import android.webkit.WebViewClient;

/**
 * A WebView client whose events are forwarded to the Dart side.
 */
public class WebViewClientHost extends WebViewClient {

    public final ClientApi api;

    public WebViewClientHost(ClientApi api) {
        this.api = api;
    }
}
