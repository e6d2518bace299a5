/* Stand-in for React Native (the host runtime needs a device): only the members this project calls. */
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

/** The one OkHttp client the host app shares with its modules. */
public class OkHttpClientProvider {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            // Plain defaults here; React Native's client has no timeouts and a cookie jar.
            client = new OkHttpClient();
        }
        return client;
    }

    public static synchronized void replaceOkHttpClient(OkHttpClient newClient) {
        client = newClient;
    }
}
