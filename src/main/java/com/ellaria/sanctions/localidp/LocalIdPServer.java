/*
 * Starts the local IdP's HTTPS listeners. One listens on the configured port and serves SSO and
 * the authentication engine, and one serves the web connector. A third serves the CRL unless the
 * configured port already is the CRL port, in which case the CRL path joins the IdP listener. The
 * signing key entry must load first, or the process exits with status 1 before anything listens. A
 * shutdown hook stops each listener that was created.
 */
package com.ellaria.sanctions.localidp;

import com.ellaria.sanctions.localidp.server.AuthnEngineHandler;
import com.ellaria.sanctions.localidp.server.CrlHandler;
import com.ellaria.sanctions.localidp.server.GlobalConfig;
import com.ellaria.sanctions.localidp.server.SSOHandler;
import com.ellaria.sanctions.localidp.server.SimpleHttpsServer;
import com.ellaria.sanctions.localidp.server.WebConnectorHandler;

public class LocalIdPServer {
	/**
	 * Static so the shutdown hook can still reach the servers after main returns.
	 */
	private static SimpleHttpsServer m_sIdpServer = null;
	private static SimpleHttpsServer m_sWebConnectorServer = null;
	/**
	 * Stays null when the CRL path is served by the IdP server instead.
	 */
	private static SimpleHttpsServer m_sCrlServer = null;

	public static void main(String[] args) {
		if (GlobalConfig.getInstance().setDefaultKeyEntry() == null) {
			System.err.println("Could not access private key.");
			System.exit(1);
		}

		m_sIdpServer = new SimpleHttpsServer(GlobalConfig.getInstance()
				.getPort()) {
			@Override
			public void createContexts() {
				addContext(GlobalConfig.DEFAULT_PATH_SSO, new SSOHandler());
				addContext(GlobalConfig.DEFAULT_PATH_AUTHN_ENGINE, new AuthnEngineHandler());
				// A second server on the same port would clash, so the CRL path is added here
				// instead.
				if(getPort() == GlobalConfig.CRL_PORT)
					addContext(GlobalConfig.CRL_PATH, new CrlHandler());
			}
		};

		m_sWebConnectorServer = new SimpleHttpsServer(GlobalConfig.WEB_CONNECTOR_PORT) {
			@Override
			public void createContexts() {
				addContext(GlobalConfig.WEB_CONNECTOR_PATH, new WebConnectorHandler());
			}
		};

		// Only a distinct CRL port needs its own server; it is started before the other two.
		if(GlobalConfig.getInstance().getPort() != GlobalConfig.CRL_PORT) {
			m_sCrlServer = new SimpleHttpsServer(GlobalConfig.CRL_PORT) {
				@Override
				public void createContexts() {
					addContext(GlobalConfig.CRL_PATH, new CrlHandler());
				}
			};
			m_sCrlServer.Start();
		}
		
		m_sWebConnectorServer.Start();
		m_sIdpServer.Start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				System.out.println("Shutting down ...");
				m_sIdpServer.Stop();
				m_sWebConnectorServer.Stop();
				if(null != m_sCrlServer)
				{
					m_sCrlServer.Stop();
				}
			}
		});
	}
}
