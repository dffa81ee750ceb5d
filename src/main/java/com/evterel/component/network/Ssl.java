package com.evterel.component.network;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS setup for the https host: trusts the certificate in assets/certName when one is named,
 * else the system's trusted certificates.
 */
public class Ssl {

    private SSLSocketFactory sslSocketFactory;

    private X509TrustManager trustManager;

    public Ssl(Context context, String certName) {
        try {
            KeyStore keyStore = null;
            if (!TextUtils.isEmpty(certName)) {
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
                try (InputStream in = context.getAssets().open(certName)) {
                    Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
                    keyStore.setCertificateEntry("server", cert);
                }
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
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
