package com.ellaria.webaccess;

import com.ellaria.TestIdP;
import com.ellaria.sanctions.localidp.LocalIdPUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.Arrays;

/** Shared data of the webaccess tests: responses signed as the local IdP signs them, and a dead URL. */
final class WebAccessFixtures {

	static final String ISSUER = "https://auth-host.example/";
	static final String DEMO_DN = "cn=demo-user-1,o=bankbebb,o=swift";

	private WebAccessFixtures() {
	}

	/** The XML of the local IdP's response to request id for the demo user, signed with key. */
	static String signedResponse(String id, KeyStore.PrivateKeyEntry key) throws Exception {
		return TestIdP.decode(LocalIdPUtil.createAuthnResponse(LocalIdPUtil.parseAuthRequest(TestIdP.authnRequest(id)),
				ISSUER, LocalIdPUtil.SAMLBinding.POST, "XXX", "MV-SIPN", TestIdP.DEMO_SUID, DEMO_DN,
				"demo user 1", "BANKBEBB", Arrays.asList("sanctions.screening"), key));
	}

	/** A port that was free a moment ago, so nothing listens on it. */
	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** An https URL on a localhost port that nothing listens on. */
	static String closedPortUrl(String path) throws IOException {
		return "https://localhost:" + freePort() + path;
	}
}
