/*
 * Drives the local IdP's sign-in over HTTP against one server, which start() brings up once for
 * the whole class. An AuthnRequest posted to the SSO endpoint is redirected to the AuthnEngine.
 * Without a session the AuthnEngine shows a login page. A sign-in post is answered with an
 * auto-posting form that carries a signed SAMLResponse, and it sets a lidp cookie. Sending that
 * cookie with a later request gets a response without the page. The sso and samlResponse helpers
 * wrap the shared request and find helpers, so each test only builds request XML and checks the
 * answer. SSOHandler.parseQuery and GlobalConfig.loadPrincipals are also called directly.
 */
package com.ellaria.sanctions.localidp;

import static com.ellaria.TestIdP.*;
import static org.junit.Assert.*;

import com.ellaria.sanctions.localidp.server.GlobalConfig;
import com.ellaria.sanctions.localidp.server.SSOHandler;
import com.ellaria.webaccess.SignatureHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** The IdP's sign-in: SSO (POST binding), login page, sign-in and session at the AuthnEngine. */
public class SignInFlowTest {

	private static final String SSO = IDP + "/idp/profile/SAML2/POST/SSO";
	private static final String ENGINE = IDP + "/idp/AuthnEngine";

	/**
	 * Fails any test that runs past 60 seconds, so a server that never answers ends the test
	 * instead of stalling the run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);
	/**
	 * Gives each test a fresh folder that is removed afterwards; only the roles test uses it, for
	 * its users file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs once before any test, so every test talks to the same server instance.
	 */
	@BeforeClass
	public static void startIdP() {
		start();
	}

	/**
	 * The XML is Base64-encoded and then passed through encode before it goes into the form field,
	 * so that the form body can carry it.
	 */
	private static Answer sso(String xml) throws IOException {
		return request("POST", SSO, "SAMLRequest=" + encode(base64(xml)), null);
	}

	/** The decoded SAMLResponse of an auto-posting form. */
	private static String samlResponse(Answer answer) {
		// The pattern captures the value attribute of the hidden SAMLResponse input, and decode
		// turns it back into the response XML.
		return decode(find(answer.body, "name=\"SAMLResponse\" value=\"([^\"]*)\""));
	}

	@Test
	public void ssoRedirectsToAuthnEngineWithDeflatedRequest() throws Exception {
		String xml = authnRequest("_sso");
		Answer answer = sso(xml);
		assertEquals(302, answer.status);
		// Both headers are checked so that the redirect, which carries the request, is marked as
		// not to be cached.
		assertEquals("no-cache, no-store", answer.connection.getHeaderField("Cache-Control"));
		assertEquals("no-cache", answer.connection.getHeaderField("Pragma"));
		// Read as the AuthnEngine reads it: the URI's decoded query, then parseQuery.
		URI location = URI.create(answer.connection.getHeaderField("Location"));
		assertEquals("/idp/AuthnEngine", location.getPath());
		Map<String, Object> query = new HashMap<String, Object>();
		new SSOHandler().parseQuery(location.getQuery(), query);
		// The equality shows that the redirect carries the request deflated and Base64-encoded:
		// base64DecodeAndInflate must give back the exact XML that was posted.
		assertEquals(xml, LocalIdPUtil.base64DecodeAndInflate((String) query.get("SAMLRequest")));
	}

	@Test
	public void ssoRejectsMissingOrUndecodableRequest() throws Exception {
		// A missing SAMLRequest field gets 400, while a field that is present but cannot be
		// decoded gets 500, so the two failures have different statuses.
		assertEquals(400, request("POST", SSO, "RelayState=x", null).status);
		// The MIME decoder skips characters outside the alphabet, but not padding alone.
		assertEquals(500, request("POST", SSO, "SAMLRequest=" + encode("===="), null).status);
	}

	@Test
	public void parseQueryKeepsEveryValueOfARepeatedKey() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		new SSOHandler().parseQuery("k=1&k=2", parameters);
		assertEquals(Arrays.asList("1", "2"), parameters.get("k"));
	}

	@Test
	public void authnEngineWithoutSessionShowsLoginPage() throws Exception {
		String xml = authnRequest("_login");
		// The Location header holds only a path, so IDP is put in front of it to follow the
		// redirect by hand.
		Answer page = request("GET", IDP + sso(xml).connection.getHeaderField("Location"), null, null);
		assertEquals(200, page.status);
		// The select preselects the first user, u1bankbebb, and groups users under the labels
		// BANKBEBB and BANKUSNY; the name field is prefilled with that user's name.
		assertTrue(page.body, page.body.contains("<form action=\"/idp/AuthnEngine\" method=\"post\">")
				&& page.body.contains("<select name=\"suid\"><option value=\"u1bankbebb\" selected>demo user 1</option>"
						+ "<optgroup label='BANKBEBB'><option value='u1bankbebb'>demo user 1</option>"
						+ "<option value='u2bankbebb'>demo user 2</option></optgroup><optgroup label='BANKUSNY'>"
						+ "<option value='u1bankusny'>demo user 3</option></optgroup></select>")
				&& page.body.contains("<input type=\"text\" name=\"name\" value=\"demo user 1\">"));
		// The login form carries the request on as a hidden field whose value decodes to the
		// original XML, so the POST back answers the same request.
		String hidden = find(page.body, "name=\"SAMLRequest\" value=\"([^\"]*)\"");
		assertEquals(xml, decode(hidden));
	}

	@Test
	public void authnEngineWithoutSessionRefusesOtherMethods() throws Exception {
		// A PUT with no session cookie is answered with 405.
		assertEquals(405, request("PUT", ENGINE, null, null).status);
	}

	@Test
	public void signInAnswersSignedResponseAndOpensSession() throws Exception {
		// The posted name, not the configured "demo user 1", is what later shows up in
		// Sw:Username, so the name typed on the form wins.
		Answer answer = request("POST", ENGINE, "suid=" + DEMO_SUID + "&name=" + encode("Jane Doe")
				+ "&SAMLRequest=" + encode(base64(authnRequest("_in"))), null);
		// The ACS address is checked twice: as the action of the auto-posting form and as the
		// Destination of the response.
		assertEquals(ACS, find(answer.body, "<form action=\"([^\"]*)\" method=\"post\""));
		String xml = samlResponse(answer);
		assertEquals(ACS, find(xml, " Destination=\"([^\"]*)\""));
		assertEquals("_in", find(xml, " InResponseTo=\"([^\"]*)\""));
		assertEquals(DEMO_SUID, find(xml, "<saml:NameID>([^<]*)<"));
		// AuthnContextInfo carries the DN configured for DEMO_SUID. IdentityInfo carries the
		// institution, the posted name and both roles of that user, in that order.
		assertEquals("<Sw:Network>MV-SIPN</Sw:Network><Sw:SubjectDN>cn=demo-user-1,o=bankbebb,o=swift</Sw:SubjectDN>"
				+ "<Sw:PolicyOID>XXX</Sw:PolicyOID>", find(xml, "<Sw:AuthnContextInfo[^>]*>(.*?)</Sw:AuthnContextInfo>"));
		assertEquals("<Sw:Institution>BANKBEBB</Sw:Institution><Sw:Username>Jane Doe</Sw:Username><Sw:RBACDescriptor>"
				+ "<Sw:Roles><Sw:Role>sanctions.screening</Sw:Role><Sw:Role>sanctions.admin</Sw:Role></Sw:Roles>"
				+ "</Sw:RBACDescriptor>", find(xml, "<Sw:IdentityInfo[^>]*>(.*?)</Sw:IdentityInfo>"));
		// The audience is the SP address with a trailing slash.
		assertEquals(SP + "/", find(xml, "<saml:Audience>([^<]*)<"));
		// The response must pass SignatureHelper, the same verifier that SignatureVerificationTest
		// uses.
		assertTrue(xml, new SignatureHelper().verifySignature(xml));

		// The session (30 s) answers the next request at once, as a browser sends the cookie back.
		String cookie = answer.connection.getHeaderField("Set-Cookie").split(";")[0];
		// Only the name=value part before the first ';' is sent back, as a browser would send it,
		// without the attributes.
		assertTrue(cookie, cookie.startsWith("lidp="));
		String next = IDP + sso(authnRequest("_again")).connection.getHeaderField("Location");
		// With the cookie, the AuthnEngine goes straight to an auto-posting response for the new
		// request, _again, and reuses the name from the session.
		String again = samlResponse(request("GET", next, null, cookie));
		assertEquals("_again", find(again, " InResponseTo=\"([^\"]*)\""));
		assertTrue(again, again.contains("<Sw:Username>Jane Doe</Sw:Username>"));
		// A request that is not deflated Base64 is answered with an error, not left hanging.
		assertEquals(500,
				request("GET", ENGINE + "?SAMLRequest=" + encode(base64("not deflated")), null, cookie).status);
	}

	@Test
	public void userWithoutRolesIsLoadedWithNone() throws Exception {
		// The users file gives suid, name, dn and bic but no roles key; loadPrincipals must still
		// load the user, with an empty role list.
		File users = tmp.newFile();
		Files.writeString(users.toPath(),
				"user.0.suid=u9\nuser.0.name=n\nuser.0.dn=cn=n,o=bankbebb,o=swift\nuser.0.bic=BANKBEBB\n");
		assertEquals(Collections.emptyList(),
				GlobalConfig.getInstance().loadPrincipals(users.getPath()).get("u9").getRoles());
	}

	@Test
	public void signInRejectsUnknownUserOrUnparsableRequest() throws Exception {
		// An unknown suid gets 400. A known suid with a request that decodes to something other
		// than XML also gets 400, unlike the 500 for a request that does not inflate.
		assertEquals(400, request("POST", ENGINE, "suid=nobody&name=&SAMLRequest="
				+ encode(base64(authnRequest("_x"))), null).status);
		assertEquals(400, request("POST", ENGINE, "suid=" + DEMO_SUID + "&name=&SAMLRequest="
				+ encode(base64("not xml")), null).status);
	}
}
