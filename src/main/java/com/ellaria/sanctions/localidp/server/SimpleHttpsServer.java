package com.ellaria.sanctions.localidp.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An HTTPS server on one port, whose TLS key is the sutomcat entry of the IdP's keystore.
 * Subclasses bind their handlers in createContexts, which Start calls.
 */
public abstract class SimpleHttpsServer {

	private static final Logger LOG = LogManager.getLogger(SimpleHttpsServer.class);

	private final int m_port;
	private HttpsServer m_server = null;

	public SimpleHttpsServer(int port) {
		m_port = port;
	}

	public abstract void createContexts();

	public void addContext(String path, HttpHandler handler) {
		m_server.createContext(path, handler);
	}

	public int getPort() {
		return m_port;
	}

	/**
	 * Opens the port, binds the handlers and starts serving; a failure throws IllegalStateException.
	 */
	public void Start() {
		try {
			KeyStore.PasswordProtection pass = new KeyStore.PasswordProtection(
					GlobalConfig.DEFAULT_KEYSTORE_PASS.toCharArray());
			// Only the TLS entry is handed to the key manager, so it never serves the signing key.
			KeyStore tls = KeyStore.getInstance("JKS");
			tls.load(null, null);
			tls.setEntry(GlobalConfig.SSL_LISTENER_KEYSTORE_ALIAS, GlobalConfig.getInstance()
					.getDefaultKeyStore().getEntry(GlobalConfig.SSL_LISTENER_KEYSTORE_ALIAS, pass), pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(tls, pass.getPassword());
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(kmf.getKeyManagers(), null, null);

			m_server = HttpsServer.create(new InetSocketAddress(m_port), 0);
			m_server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
			createContexts();
			m_server.start();
			LOG.info("HTTPS server listening on port " + m_port);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot start the HTTPS server on port " + m_port, e);
		}
	}

	public void Stop() {
		if (m_server != null) {
			m_server.stop(0);
		}
	}
}
