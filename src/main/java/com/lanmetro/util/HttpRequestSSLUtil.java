/*
 * Keeps a server id and a certificate-pass flag, and for each connection installs the socket
 * factory and host-name verifier that CertificateHelper gives for them.
 */
package com.lanmetro.util;

import android.content.Context;

import com.lanmetro.cerificate.CertificateHelper;

import javax.net.ssl.HttpsURLConnection;

/** Applies a saved server's certificate trust (see CertificateHelper) to an https connection. */
public class HttpRequestSSLUtil {

    private final String mServerId;
    private final boolean mSslCertificatePass;

    /**
     * The context is not stored.
     */
    public HttpRequestSSLUtil(Context context, String serverId, boolean sslCertificatePass) {
        mServerId = serverId;
        mSslCertificatePass = sslCertificatePass;
    }

    public void setConnectionInfo(HttpsURLConnection connection) {
        connection.setSSLSocketFactory(CertificateHelper.getSSLSocketFactory(mServerId, mSslCertificatePass));
        // Only the server id picks the verifier; the flag affects just the socket factory.
        connection.setHostnameVerifier(CertificateHelper.getHostnameVerifier(mServerId));
    }
}
