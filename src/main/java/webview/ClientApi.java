package webview;

import pigeon.ApiRegistrar;

/**
 * The Dart side's WebView client API.
 */
public final class ClientApi {

    public final ApiRegistrar registrar;

    public ClientApi(ApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
