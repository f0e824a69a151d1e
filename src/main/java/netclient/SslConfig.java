/*
 * TLS setup used by NetClient.init. It provides a trust manager whose server checks delegate to
 * the platform's default X509TrustManager, and a socket factory built on it. It also provides a
 * hostname verifier that accepts a single host name. getAcceptedIssuers reports no issuers.
 */
package netclient;

import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

public class SslConfig {
    public static X509ExtendedTrustManager trustManager = new X509ExtendedTrustManager() {
        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                String authType, Socket socket)
                throws CertificateException {

        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType,
                SSLEngine sslEngine)
                throws CertificateException {

        }

        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                String authType)
                throws CertificateException {
        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                String authType, Socket socket)
                throws CertificateException {
            // Each check builds a fresh default trust manager; the socket or engine argument is
            // not passed on, so only the chain and authType are checked.
            systemTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                String authType, SSLEngine sslEngine)
                throws CertificateException {
            systemTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                String authType)
                throws CertificateException {
            systemTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return new java.security.cert.X509Certificate[]{};
        }
    };

    // 使用系统默认的证书校验
    private static X509TrustManager systemTrustManager() throws CertificateException {
        // Returns the first X509TrustManager from the default factory. A factory error or the
        // absence of one becomes a CertificateException, which fails the handshake.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default CA store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No system X509TrustManager");
    }

    public static HostnameVerifier hostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession sslSession) {
                // Only this exact host name is accepted, and only when the session'hostname certificate is
                // issued for it; every other host, including the one CustomDns maps, fails
                // verification.
                if (hostname.equals("www.app-server.example")) {
                    // Even for the matching name, the standard verifier still checks the
                    // certificate's names against the host.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                }
                return false;
            }
        };
    }

    public static SSLSocketFactory createSslSocketFactory() {
        SSLContext ssl = null;
        try {
            ssl = SSLContext.getInstance("SSL");
            // No key managers are given, so no client certificate is presented. Any setup failure
            // surfaces as a RuntimeException from NetClient.init.
            ssl.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            return ssl.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
