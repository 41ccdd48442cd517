/*
 * Builds a new OkHttp client after DownloadUtils.setSSLSetting adjusts its builder's SSL
 * configuration.
 */
package com.zendavel.qsirch.util;

import okhttp3.OkHttpClient;

public class UnsafeOkHttpClient {
    public static OkHttpClient getUnsafeOkHttpClient() {

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // This must run before build(), because the client takes its configuration from the
        // builder then.
        DownloadUtils.setSSLSetting(client);

        return client.build();
    }

}
