package lv.lanribex.mobile.api.core;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Sockets come from sslContext, so the truststore given to the constructor takes no part in their
 * certificate checks.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Initialised after super(truststore) returns; an unavailable protocol surfaces as
	 * NoSuchAlgorithmException from the constructor.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");
	
	public CustomSSLSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		super(truststore);
		
		// Server certificates are checked against the platform's default trust store
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		
		// Null key managers mean no client certificate is offered; a null random uses the default
		// source.
		sslContext.init(null, tmf.getTrustManagers(), null);
		
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Wraps an already connected socket in TLS and checks the certificate against host with
		// the base factory's hostname verifier, as the base factory does.
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}
	
	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

}
