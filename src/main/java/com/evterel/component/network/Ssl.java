/*
 * Builds an SSLSocketFactory and its X509TrustManager from the platform's default trust store, to
 * be handed together to an HTTP client. The constructor does all the work, so a failure surfaces
 * there as an IllegalStateException rather than on the first connection.
 */
package com.evterel.component.network;

import android.content.Context;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS setup for the https host: trusts the system's certificates (the caller names no certificate
 * of its own).
 */
public class Ssl {

    private SSLSocketFactory sslSocketFactory;

    private X509TrustManager trustManager;

    public Ssl(Context context, String certName) {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed certificate
            // authorities.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    // The first X509 manager is used. The same instance goes into the SSL context
                    // and is returned by getTrustManager, so the two stay consistent.
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException("ssl setup failed", e);
        }
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }
}
