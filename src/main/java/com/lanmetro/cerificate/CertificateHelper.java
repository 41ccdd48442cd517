package com.lanmetro.cerificate;

import android.content.Context;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust for the https connections to a saved server (by its unique id). A certificate the system trusts is
 * accepted. Otherwise the server's own certificate is accepted once the user accepted it
 * (sslCertificatePass), and from then on it is kept for that server (addWhiteList after a login), so its
 * later requests trust it too. removeCertification forgets it.
 */
public class CertificateHelper {

    private static final ConcurrentHashMap<String, X509Certificate> sLastSeen = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, X509Certificate> sTrusted = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, X509Certificate> sAccepted = new ConcurrentHashMap<>();

    public static SSLSocketFactory getSSLSocketFactory(String serverId, boolean sslCertificatePass) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new ServerTrustManager(serverId, sslCertificatePass)}, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Host names are not checked for a certificate kept for the server (NAS certificates name no address). */
    public static HostnameVerifier getHostnameVerifier(final String serverId) {
        return (hostname, session) -> {
            try {
                X509Certificate kept = sTrusted.get(serverId == null ? "" : serverId);
                X509Certificate accepted = sAccepted.get(serverId == null ? "" : serverId);
                X509Certificate peer = (X509Certificate) session.getPeerCertificates()[0];
                if (kept != null && kept.equals(peer)) return true;
                if (accepted != null && accepted.equals(peer)) return true;
            } catch (SSLPeerUnverifiedException e) {
                return false;
            }
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        };
    }

    /** Whether the user accepted this certificate for one of the saved servers (kept or accepted at a login). */
    public static boolean isAccepted(X509Certificate cert) {
        return sTrusted.containsValue(cert) || sAccepted.containsValue(cert);
    }

    /** Keeps the certificate the server's last connection showed as trusted for it. */
    public static void addWhiteList(String serverId) {
        X509Certificate cert = sLastSeen.get(serverId);
        if (cert != null) sTrusted.put(serverId, cert);
    }

    public static void removeCertification(String serverId, Context context) {
        sTrusted.remove(serverId);
        sLastSeen.remove(serverId);
        sAccepted.remove(serverId);
    }

    private static class ServerTrustManager implements X509TrustManager {
        private final String mServerId;
        private final boolean mPass;
        private final X509TrustManager mSystem;

        ServerTrustManager(String serverId, boolean pass) throws Exception {
            mServerId = serverId == null ? "" : serverId;
            mPass = pass;
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            mSystem = (X509TrustManager) Arrays.stream(tmf.getTrustManagers()).filter(t -> t instanceof X509TrustManager).findFirst().get();
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            sLastSeen.put(mServerId, chain[0]);
            try {
                mSystem.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                if (chain[0].equals(sTrusted.get(mServerId))) return;
                if (!mPass) throw e;
                sAccepted.put(mServerId, chain[0]);
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            mSystem.checkClientTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return mSystem.getAcceptedIssuers();
        }
    }
}
