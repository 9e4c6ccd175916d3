/*
 * Signs a response with a given key entry and checks it with validateIdpCertAndCheckCRL, against
 * the CA kept in a class-wide folder and the CRL that the test IdP serves. State is shared through
 * the static WebAccessUtil fields: crlMap remembers passes under a key made of the distribution
 * point and the serial. forgetPasses clears crlMap and resets the CRL URL before each test, so
 * that passes or an unreachable URL from one test do not carry into the next.
 */
package com.ellaria.webaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ellaria.TestIdP;
import com.ellaria.sanctions.localidp.LocalIdPUtil;
import com.ellaria.sanctions.localidp.server.GlobalConfig;

import java.io.File;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Issue 5, job 5: the signer certificate checked against the CA and the local IdP's CRL. */
public class CrlCheckTest {

	private static final String DP = "CN=CRL1,O=swift";
	/** crlMap's key of the IdP's signing certificate, serial 4096. */
	private static final String IDP_KEY = DP + "/4096";

	/**
	 * One folder serves the whole class, so anything a check stores under this CA path is still
	 * there for later checks.
	 */
	@ClassRule
	public static TemporaryFolder caFolder = new TemporaryFolder();

	private final IdpHelper helper = new IdpHelper();

	@BeforeClass
	public static void startIdP() {
		TestIdP.start();
		WebAccessUtil.webconnurls = Arrays.asList(TestIdP.WEB_CONNECTOR);
		WebAccessUtil.crlRefreshInterval = 60;
	}

	/** No CRL pass remembered, so each test fetches the CRL. */
	@Before
	public void forgetPasses() {
		WebAccessUtil.crlMap = null;
		WebAccessUtil.swiftCrlUrl = TestIdP.CRL;
	}

	private boolean check(KeyStore.PrivateKeyEntry key) throws Exception {
		return helper.validateIdpCertAndCheckCRL(WebAccessFixtures.signedResponse("_crl", key), true,
				caFolder.getRoot().getPath());
	}

	@Test
	public void passIsRememberedForTheRefreshInterval() throws Exception {
		KeyStore.PrivateKeyEntry idp = GlobalConfig.getInstance().setDefaultKeyEntry();
		// The first check fetches the CRL and records the time of the pass under IDP_KEY.
		assertTrue(check(idp));
		Long passed = WebAccessUtil.crlMap.get(IDP_KEY);
		assertNotNull(WebAccessUtil.crlMap.toString(), passed);

		// A closed port makes the CRL unreachable, yet the check still passes from the remembered
		// entry.
		WebAccessUtil.swiftCrlUrl = WebAccessFixtures.closedPortUrl("/clients/getCRL");
		assertTrue("remembered pass", check(idp));
		// Moving the pass back 61 * 60 = 3660 seconds puts it past 60 minutes, which is 3600
		// seconds. The check must then fetch the CRL, cannot reach it, and fails.
		WebAccessUtil.crlMap.put(IDP_KEY, passed - 61 * 60);
		assertFalse("pass older than the interval, CRL unreachable", check(idp));
	}

	@Test
	public void refusesRevokedCertificateOfAPointThatAnotherPassed() throws Exception {
		String jks = new File(getClass().getResource("/revoked-swiftidp.jks").toURI()).getPath();
		KeyStore.PrivateKeyEntry revoked = LocalIdPUtil.getKeyEntry(jks, "swiftidp", "KEYSTORE_PASSWORD");
		assertNotNull(revoked);
		// The good certificate first passes for the same distribution point. The revoked one must
		// still fail, because passes are kept per serial and not per point.
		assertTrue(check(GlobalConfig.getInstance().setDefaultKeyEntry()));
		assertFalse(check(revoked));
		// Only the good certificate's key is left in the map, so the failed check recorded
		// nothing.
		assertEquals(Collections.singleton(IDP_KEY), WebAccessUtil.crlMap.keySet());
	}
}
