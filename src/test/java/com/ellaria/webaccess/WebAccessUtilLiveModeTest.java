/*
 * Starts the test IdP once and builds two WebAccessUtil instances that differ only in live mode.
 * Each test feeds a base64 response to processAuthResponse. A response is accepted only when its
 * InResponseTo id was registered in the SAMLIdMap singleton beforehand, and acceptance removes
 * that id. Refusals are told apart by the code at the start of the DTKException message. The
 * refresh timer started by WebAccessUtil is stopped once after all tests.
 */
package com.ellaria.webaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellaria.TestIdP;
import com.ellaria.timer.IdpSAMLIdRefreshBean;
import com.ellaria.webaccess.exception.DTKException;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Issue 5, job 2: processAuthResponse on the local IdP's responses, in live mode (CA certificate
 * from the IdP's WebConnector, CRL from the IdP) and in SI mode (built-in SI CA).
 */
public class WebAccessUtilLiveModeTest {

	@ClassRule
	public static TemporaryFolder caFolder = new TemporaryFolder();

	private static WebAccessUtil live;
	private static WebAccessUtil si;

	@BeforeClass
	public static void startIdP() throws Exception {
		TestIdP.start();
		si = new WebAccessUtil(config(false));
		live = new WebAccessUtil(config(true));
	}

	/** The same shared settings for both modes. */
	private static WebAccessUtilConfig config(boolean liveMode) {
		// Both modes share the class rule's temporary CA folder, the IdP's WebConnector URL and
		// its CRL URL, so only the live flag decides which CA the signature chain is checked
		// against.
		WebAccessUtilConfig config = new WebAccessUtilConfig(caFolder.getRoot().getPath());
		config.setLiveMode(liveMode);
		config.setWebConnectorUrl1(TestIdP.WEB_CONNECTOR);
		config.setSwiftCrlUrl(TestIdP.CRL);
		return config;
	}

	@AfterClass
	public static void endTimer() {
		IdpSAMLIdRefreshBean.getInstance().end();
	}

	/**
	 * Registers the id at the current time, well inside any expiry, before the IdP signs a
	 * response to it; returns the response base64-encoded, as processAuthResponse takes it.
	 */
	private static String registeredSignIn(String id) throws Exception {
		TestIdP.register(id, Instant.now().getEpochSecond());
		return TestIdP.signIn(id, TestIdP.DEMO_SUID);
	}

	/**
	 * Passes only if processAuthResponse throws a DTKException whose message begins with the code
	 * and a colon; a normal return fails, and any other exception errors the test.
	 */
	private static void assertRefused(WebAccessUtil util, String encoded, String code) {
		try {
			util.processAuthResponse(encoded);
			fail("accepted");
		} catch (DTKException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(code + ":"));
		}
	}

	@Test
	public void acceptsResponseToRegisteredRequest() throws Exception {
		String encoded = registeredSignIn("_accepted");

		SAMLResponse response = live.processAuthResponse(encoded);

		assertEquals(TestIdP.decode(encoded), response.getResponseXml());
		assertEquals("_accepted", response.getResponseObj().getInResponseTo());
		assertEquals(TestIdP.DEMO_SUID, new IdpHelper().getSAMLUid(response.getResponseObj()));
		// The id is used up, so a replay of the same response would meet an unregistered id.
		assertNull("request id not used up", SAMLIdMap.getInstance().getSAMLId("_accepted"));
	}

	@Test
	public void refusesResponseToUnregisteredRequest() throws Exception {
		assertRefused(live, TestIdP.signIn("_unregistered", TestIdP.DEMO_SUID), "PDIPTL811");
	}

	@Test
	public void refusesResponseAlteredAfterSigning() throws Exception {
		String xml = TestIdP.decode(registeredSignIn("_altered"));
		// Changes one character of the signed NameID; assertNotEquals confirms the replace
		// matched, so the refusal below comes from the broken signature and not from some other
		// check.
		String altered = xml.replace("<saml:NameID>u1bankbebb<", "<saml:NameID>u2bankbebb<");
		assertNotEquals(xml, altered);
		assertRefused(live, Base64.getEncoder().encodeToString(altered.getBytes(StandardCharsets.UTF_8)), "PDIPTL803");
	}

	@Test
	public void refusesDestinationOtherThanRegisteredAcs() throws Exception {
		// This id is registered directly with an ACS URL other than the one the response is sent
		// to, so the id exists but the destination does not match; this is refused with the same
		// code as an unregistered id.
		String encoded = TestIdP.signIn("_otheracs", TestIdP.DEMO_SUID);
		HashMap<String, String> info = new HashMap<String, String>();
		info.put(ServerConsts.SAML_TimeStamp, String.valueOf(Instant.now().getEpochSecond()));
		info.put(ServerConsts.SAML_AssertionConsumerUrl, "https://other-sp.example/sso/acs");
		SAMLIdMap.getInstance().createSAMLId("_otheracs", info);
		assertRefused(live, encoded, "PDIPTL811");
	}

	@Test
	public void refusesIdPCertificateInSIMode() throws Exception {
		// In SI mode the built-in CA is used, and the IdP's signing certificate does not chain to
		// it.
		assertRefused(si, registeredSignIn("_simode"), "PDIPTL805");
	}
}
