/*
 * Parses one fixed SAML response through processIdpResponse into the JAXB Response classes. The
 * test checks the issuer, destination, times, status, subject confirmation and audience read from
 * it. It then checks what getSubjectDN, getSAMLUid and isAuthResponseSuccessful derive from the
 * same object. Tests that need a status replace the text STATUS with a status code URI. A DOCTYPE
 * and a foreign root element must each be refused with a different exception.
 */
package com.ellaria.webaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellaria.obidp.xml.saml2.Assertion;
import com.ellaria.obidp.xml.saml2.AudienceRestriction;
import com.ellaria.obidp.xml.saml2.SubjectConfirmation;
import com.ellaria.obidp.xml.saml2.SubjectConfirmationDataType;
import com.ellaria.obidp.xml.saml2p.Response;

import java.io.IOException;
import java.util.Arrays;

import javax.xml.bind.JAXBException;

import org.junit.Test;

/** Issue 3, job 1: a SAML response read through the JAXB bindings by IdpHelper and XMLHelper. */
public class IdpResponseBindingTest {

	private static final String SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";
	private static final String ACS = "https://sp.example/sso/acs";
	/**
	 * The response has no signature, so these tests only read it. The one assertion carries a
	 * plain DN inside the AuthnContextInfo attribute.
	 */
	private static final String RESPONSE = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
			+ " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_resp\" InResponseTo=\"_req\""
			+ " Version=\"2.0\" IssueInstant=\"2026-12-16T10:00:00.000Z\" Destination=\"" + ACS + "\">"
			+ "<saml:Issuer>https://auth-host.example/</saml:Issuer>"
			+ "<samlp:Status><samlp:StatusCode Value=\"STATUS\"/></samlp:Status>"
			+ "<saml:Assertion ID=\"_assertion\" IssueInstant=\"2026-12-16T10:00:00.000Z\" Version=\"2.0\">"
			+ "<saml:Issuer>https://auth-host.example/</saml:Issuer><saml:Subject><saml:NameID>u1bankbebb</saml:NameID>"
			+ "<saml:SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:bearer\"><saml:SubjectConfirmationData"
			+ " NotOnOrAfter=\"2026-12-16T10:05:00.000Z\" Recipient=\"" + ACS + "\" InResponseTo=\"_req\"/>"
			+ "</saml:SubjectConfirmation></saml:Subject>"
			+ "<saml:Conditions NotBefore=\"2026-12-16T09:59:00.000Z\" NotOnOrAfter=\"2026-12-16T10:06:00.000Z\">"
			+ "<saml:AudienceRestriction><saml:Audience>https://sp.example/</saml:Audience></saml:AudienceRestriction>"
			+ "</saml:Conditions><saml:AttributeStatement><saml:Attribute Name=\"AuthnContextInfo\"><saml:AttributeValue>"
			+ "<Sw:AuthnContextInfo xmlns:Sw=\"urn:swift:saml:Sw.01\"><Sw:Network>MV-SIPN</Sw:Network>"
			+ "<Sw:SubjectDN>cn=demo-user-1,o=bankbebb,o=swift</Sw:SubjectDN></Sw:AuthnContextInfo>"
			+ "</saml:AttributeValue></saml:Attribute></saml:AttributeStatement></saml:Assertion></samlp:Response>";

	private final IdpHelper helper = new IdpHelper();

	@Test
	public void readsResponse() throws Exception {
		Response response = helper.processIdpResponse(RESPONSE.replace("STATUS", SUCCESS));

		assertEquals("https://auth-host.example/", response.getIssuer().getValue());
		assertEquals(ACS, response.getDestination());
		// toXMLFormat gives back the same text, milliseconds and Z included, so the instant is
		// kept exactly as it was parsed.
		assertEquals("2026-12-16T10:00:00.000Z", response.getIssueInstant().toXMLFormat());
		assertEquals(SUCCESS, response.getStatus().getStatusCode().getValue());
		// Assertions and encrypted assertions share one list, so each entry needs a cast; index 0
		// is the only assertion here.
		Assertion assertion = (Assertion) response.getAssertionsAndEncryptedAssertions().get(0);
		assertEquals("u1bankbebb", assertion.getSubject().getNameID().getValue());
		SubjectConfirmationDataType data = ((SubjectConfirmation) assertion.getSubject().getSubjectConfirmations()
				.get(0)).getSubjectConfirmationData();
		assertEquals("2026-12-16T10:05:00.000Z", data.getNotOnOrAfter().toXMLFormat());
		assertEquals(ACS, data.getRecipient());
		assertEquals("_req", data.getInResponseTo());
		assertEquals("2026-12-16T09:59:00.000Z", assertion.getConditions().getNotBefore().toXMLFormat());
		assertEquals("2026-12-16T10:06:00.000Z", assertion.getConditions().getNotOnOrAfter().toXMLFormat());
		// All children of Conditions share one list; here the first one is the
		// AudienceRestriction.
		AudienceRestriction audience = (AudienceRestriction) assertion.getConditions()
				.getConditionsAndAudienceRestrictionsAndOneTimeUses().get(0);
		assertEquals(Arrays.asList("https://sp.example/"), audience.getAudiences());

		// With no plain SubjectDN attribute present, the DN is taken from Sw:SubjectDN inside
		// AuthnContextInfo.
		assertEquals("cn=demo-user-1,o=bankbebb,o=swift", helper.getSubjectDN(response));
		assertEquals("u1bankbebb", helper.getSAMLUid(response));
		assertTrue(helper.isAuthResponseSuccessful(response));
	}

	@Test
	public void plainSubjectDNAttributeComesFirst() throws Exception {
		// Adds a SubjectDN attribute with an xs:string value in front of AuthnContextInfo; when
		// both are present, the plain attribute's value is returned.
		Response response = helper.processIdpResponse(RESPONSE.replace("<saml:Attribute Name=\"AuthnContextInfo\">",
				"<saml:Attribute Name=\"SubjectDN\"><saml:AttributeValue xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"xs:string\">"
				+ "cn=plain,o=bankbebb,o=swift</saml:AttributeValue></saml:Attribute>"
				+ "<saml:Attribute Name=\"AuthnContextInfo\">"));
		assertEquals("cn=plain,o=bankbebb,o=swift", helper.getSubjectDN(response));
	}

	@Test
	public void otherStatusIsNoSuccess() throws Exception {
		Response response = helper.processIdpResponse(
				RESPONSE.replace("STATUS", "urn:oasis:names:tc:SAML:2.0:status:Requester"));
		// A Requester status code is not read as success.
		assertFalse(helper.isAuthResponseSuccessful(response));
	}

	@Test
	public void refusesDoctypeAndOtherRootElement() throws Exception {
		try {
			// A DOCTYPE with an internal entity is refused with an IOException, not a
			// JAXBException, so the two failures stay apart.
			helper.processIdpResponse("<!DOCTYPE samlp:Response [<!ENTITY e \"x\">]>" + RESPONSE);
			fail("DOCTYPE accepted");
		} catch (IOException expected) {
		}
		try {
			// XML that parses but has another root element fails when it is unmarshalled as a
			// Response.
			helper.processIdpResponse("<ValidationResponse xmlns=\"urn:swift:webaccess:SwDTK.01\"/>");
			fail("ValidationResponse read as a Response");
		} catch (JAXBException expected) {
		}
	}
}
