package com.lanmetro.glidelib.ssl;

import android.content.Context;

import com.lanmetro.cerificate.CertificateHelper;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * The OkHttp client Glide loads NAS images with. A NAS serves https with its own (often
 * self-signed) certificate, which the user has already gone on with when logging in to the server
 * (serverUniqueId), so this client takes a certificate the user accepted for a saved server as it
 * is, host name included (one client serves every logged-in server); any other certificate must be
 * one the system trusts, for its host name.
 */
public class GlideOkHttpClient {
    public static OkHttpClient getSignedOkHttpClient(Context context, String serverUniqueId) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            final X509TrustManager system = (X509TrustManager) tmf.getTrustManagers()[0];
            X509TrustManager trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    system.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    if (!CertificateHelper.isAccepted(chain[0]))
                        system.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return system.getAcceptedIssuers();
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            builder.hostnameVerifier((hostname, session) -> {
                try {
                    if (CertificateHelper.isAccepted((X509Certificate) session.getPeerCertificates()[0]))
                        return true;
                } catch (SSLPeerUnverifiedException e) {
                    return false;
                }
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.build();
    }
}
