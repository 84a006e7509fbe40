/*
 * Creates a new Apache HttpClient on every call. It uses plain sockets for http on port 80,
 * CustomSSLSocketFactory for https on 443, and one timeout for both connecting and waiting on
 * data. Any failure during setup falls back to a default client.
 */
package lv.lanribex.mobile.api.core;

import java.security.KeyStore;

import lv.lanribex.mobile.core.App;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the Apache client used by UrlLoader: https through CustomSSLSocketFactory, and connect
 * and read timeouts so a dead server ends in ConnectTimeoutException.
 */
public class HttpClientConfig {
    /**
     * In milliseconds, as HttpConnectionParams expects: 30 seconds.
     */
    private static final int TIMEOUT = 30000;

    public static HttpClient getNewHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A KeyStore must be loaded before use; a null stream and password give an empty
            // store.
            trustStore.load(null, null);

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            // The read timeout while waiting for data, separate from the connect timeout above.
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", new CustomSSLSocketFactory(trustStore), 443));

            // ThreadSafeClientConnManager lets one client serve requests from several threads at
            // once.
            return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        } catch (Exception e) {
            if (App.DEBUG)
                e.printStackTrace();
            // This fallback has neither the timeouts nor the https scheme set up above.
            return new DefaultHttpClient();
        }
    }
}
