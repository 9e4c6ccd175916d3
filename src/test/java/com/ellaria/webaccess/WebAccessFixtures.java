package com.ellaria.webaccess;

import com.ellaria.TestIdP;
import com.ellaria.sanctions.localidp.LocalIdPUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;

/** Shared data of the webaccess tests: responses signed as the local IdP signs them, and a dead URL. */
final class WebAccessFixtures {

	static final String ISSUER = "https://auth-host.example/";
	static final String DEMO_DN = "cn=demo-user-1,o=bankbebb,o=swift";

	private WebAccessFixtures() {
	}

	/** The XML of the local IdP's response to request id for the demo user, signed with key. */
	static String signedResponse(String id, KeyStore.PrivateKeyEntry key) throws Exception {
		return decode(LocalIdPUtil.createAuthnResponse(LocalIdPUtil.parseAuthRequest(TestIdP.authnRequest(id)),
				ISSUER, LocalIdPUtil.SAMLBinding.POST, "XXX", "MV-SIPN", TestIdP.DEMO_SUID, DEMO_DN,
				"demo user 1", "BANKBEBB", Arrays.asList("sanctions.screening"), key));
	}

	static String decode(String encoded) {
		return new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
	}

	/** An https URL on a localhost port that nothing listens on. */
	static String closedPortUrl(String path) throws IOException {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		return "https://localhost:" + port + path;
	}
}
