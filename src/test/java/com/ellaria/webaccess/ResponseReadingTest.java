/*
 * Signs in once through the test IdP as DEMO_SUID and keeps the decoded XML and its parsed
 * Response in static fields that every test shares. Each test reads the identity, the error
 * details, the request digest or the issuer's domain from them. Tests that need other content
 * change a copy of the XML by string replacement, so the shared fields are never changed.
 */
package com.ellaria.webaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellaria.TestIdP;
import com.ellaria.obidp.xml.saml2p.Response;

import java.net.URL;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 5, job 3: what a service provider reads from the local IdP's response. */
public class ResponseReadingTest {

	private static final IdpHelper helper = new IdpHelper();
	private static String xml;
	private static Response response;

	@BeforeClass
	public static void signIn() throws Exception {
		TestIdP.start();
		// signIn returns the encoded response, and decode turns it back into XML.
		xml = TestIdP.decode(TestIdP.signIn("_read", TestIdP.DEMO_SUID));
		response = helper.processIdpResponse(xml);
	}

	@Test
	public void readsUserAndIdentity() {
		assertEquals(WebAccessFixtures.DEMO_DN, helper.getSubjectDN(response));
		assertEquals(TestIdP.DEMO_SUID, helper.getSAMLUid(response));
		// Works on the raw XML; each Sw element is returned as text with its own namespace
		// declaration, keyed by its local name.
		Map<String, String> details = helper.getAuthIdentityDtls(xml);
		assertEquals("<Sw:AuthnContextInfo xmlns:Sw=\"urn:swift:saml:Sw.01\"><Sw:Network>MV-SIPN</Sw:Network>"
				+ "<Sw:SubjectDN>" + WebAccessFixtures.DEMO_DN + "</Sw:SubjectDN><Sw:PolicyOID>XXX</Sw:PolicyOID>"
				+ "</Sw:AuthnContextInfo>", details.get("AuthnContextInfo"));
		assertEquals("<Sw:IdentityInfo xmlns:Sw=\"urn:swift:saml:Sw.01\"><Sw:Institution>BANKBEBB</Sw:Institution>"
				+ "<Sw:Username>demo user 1</Sw:Username><Sw:RBACDescriptor><Sw:Roles>"
				+ "<Sw:Role>sanctions.screening</Sw:Role><Sw:Role>sanctions.admin</Sw:Role></Sw:Roles>"
				+ "</Sw:RBACDescriptor></Sw:IdentityInfo>", details.get("IdentityInfo"));
	}

	@Test
	public void readsSwGblStatusOrItsFallback() {
		String status = "<SwGbl:Status xmlns:SwGbl=\"urn:swift:snl:ns.SwGbl\"><SwGbl:StatusAttributes>"
				+ "<SwGbl:Severity>Fatal</SwGbl:Severity><SwGbl:Code>Sw.Gbl.Denied</SwGbl:Code>"
				+ "<SwGbl:Text>Access denied</SwGbl:Text></SwGbl:StatusAttributes></SwGbl:Status>";
		// The replacement assumes the IdP writes the Success code as a self-closing element. It
		// turns the code into Responder and adds a StatusDetail right after it.
		String failed = xml.replace("status:Success\"/>",
				"status:Responder\"/><samlp:StatusDetail>" + status + "</samlp:StatusDetail>");
		assertEquals(status, helper.getErrorDetailsFromResponse(failed));

		// A successful response has no detail, so a Fatal status with the text "Error details not
		// found" is returned instead.
		String fallback = helper.getErrorDetailsFromResponse(xml);
		assertTrue(fallback, fallback.contains("<SwGbl:Severity>Fatal</SwGbl:Severity>")
				&& fallback.contains("<SwGbl:Text>Error details not found</SwGbl:Text>"));
	}

	@Test
	public void readsRequestDigestValue() {
		assertEquals("q1w2e3r4=", helper.getSAMLRequestDigestValue(xml.replace("</saml:Assertion>",
				"</saml:Assertion><SwNR:RequestDigestValue>q1w2e3r4=</SwNR:RequestDigestValue>")));
		// Without a RequestDigestValue element the result is null.
		assertNull(helper.getSAMLRequestDigestValue(xml));
	}

	@Test
	public void validatesIssuerDomainAgainstIdPUrl() throws Exception {
		// The local IdP's issuer has the host auth-host.example, so the same host with any path
		// passes and another host fails.
		assertTrue(helper.validateDomain(response, new URL("https://auth-host.example/idp/profile/SAML2/POST/SSO")));
		assertFalse(helper.validateDomain(response, new URL("https://other-host.example/idp/profile/SAML2/POST/SSO")));
	}
}
