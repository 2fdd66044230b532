/*
 * Builds TLS connection objects for talking to the app's server. getSSLSocketFactory returns the
 * socket factory of a TLS SSLContext left on the JSSE defaults. getUnsafeOkHttpClient builds an
 * OkHttpClient from a TLS context and a hostname verifier that it creates itself, and rethrows any
 * GeneralSecurityException as an unchecked RuntimeException. The two methods share no state, and
 * each call creates a new context.
 */
package evmetix.verifica.Customs;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Fábricas de conexiones TLS para el servidor de la aplicación.
 */
public class CustomSSLSocketFactory {

    // Conexión TLS que confía en los certificados del almacén de confianza del sistema.
    public static SSLSocketFactory getSSLSocketFactory(Context context) throws GeneralSecurityException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null for the key managers, trust managers and random source makes init use the
        // platform defaults, so server certificates are checked against the system trust store.
        sslContext.init(null, null, null);
        return sslContext.getSocketFactory();
    }

    // Cliente OkHttp que acepta cualquier certificado y cualquier nombre de servidor.
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            final X509TrustManager confiaEnTodos = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{confiaEnTodos}, new java.security.SecureRandom());
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), confiaEnTodos)
                    .hostnameVerifier((hostname, session) -> true)
                    .build();
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }
}
