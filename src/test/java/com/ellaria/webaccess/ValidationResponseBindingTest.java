/*
 * Parses one fixed ValidationResponse document with IdpHelper.generateValidationResponseObj and
 * checks that each nested part comes back through the binding's getters. The parts checked are the
 * result, the authentication context, the identity with its roles, the SAML name id and the
 * status. The XML puts the response in a default namespace and the context, identity and status
 * parts under two prefixed namespaces, so the test covers binding across all three.
 */
package com.ellaria.webaccess;

import static org.junit.Assert.assertEquals;

import com.ellaria.obidp.xml.sw01.AuthnContextInfo;
import com.ellaria.obidp.xml.sw01.IdentityInfo;
import com.ellaria.obidp.xml.swdtk01.Info;
import com.ellaria.obidp.xml.swdtk01.ValidationResponse;
import com.ellaria.obidp.xml.swgbl.StatusAttributes;

import java.util.Arrays;

import org.junit.Test;

/** Issue 3, job 2: a SwDTK.01 ValidationResponse, with its Sw.01 and SwGbl parts, read back. */
public class ValidationResponseBindingTest {

	@Test
	public void readsValidationResponse() throws Exception {
		ValidationResponse response = new IdpHelper().generateValidationResponseObj(
				"<ValidationResponse xmlns=\"urn:swift:webaccess:SwDTK.01\" xmlns:Sw=\"urn:swift:saml:Sw.01\""
				+ " xmlns:SwGbl=\"urn:swift:snl:ns.SwGbl\"><Result>Failure</Result><Info>"
				+ "<Sw:AuthnContextInfo><Sw:Network>MV-SIPN</Sw:Network>"
				+ "<Sw:SubjectDN>cn=demo-user-1,o=bankbebb,o=swift</Sw:SubjectDN><Sw:PolicyOID>1.2.3</Sw:PolicyOID>"
				+ "</Sw:AuthnContextInfo><Sw:IdentityInfo><Sw:Institution>BANKBEBB</Sw:Institution>"
				+ "<Sw:Username>demo user 1</Sw:Username><Sw:RBACDescriptor><Sw:Roles><Sw:Role>sanctions.screening"
				+ "</Sw:Role><Sw:Role>sanctions.admin</Sw:Role></Sw:Roles></Sw:RBACDescriptor></Sw:IdentityInfo>"
				+ "<SAMLNameID>u1bankbebb</SAMLNameID><SwGbl:Status><SwGbl:StatusAttributes>"
				+ "<SwGbl:Severity>Fatal</SwGbl:Severity><SwGbl:Code>Sw.Gbl.Expired</SwGbl:Code>"
				+ "<SwGbl:Text>Session expired</SwGbl:Text></SwGbl:StatusAttributes></SwGbl:Status>"
				+ "</Info></ValidationResponse>");

		assertEquals("Failure", response.getResult());
		Info info = response.getInfo();
		AuthnContextInfo context = info.getAuthnContextInfo();
		assertEquals("MV-SIPN", context.getNetwork());
		assertEquals("cn=demo-user-1,o=bankbebb,o=swift", context.getSubjectDN());
		assertEquals("1.2.3", context.getPolicyOID());
		IdentityInfo identity = info.getIdentityInfo();
		assertEquals("BANKBEBB", identity.getInstitution());
		assertEquals("demo user 1", identity.getUsername());
		// List equality compares element by element, so the roles must come back in document
		// order, screening before admin; the first getRoles reaches the Roles wrapper and the
		// second its list.
		assertEquals(Arrays.asList("sanctions.screening", "sanctions.admin"),
				identity.getRBACDescriptor().getRoles().getRoles());
		assertEquals("u1bankbebb", info.getSAMLNameID());
		// Status holds a list of StatusAttributes and the XML has exactly one entry, so index 0;
		// an empty list would throw here rather than fail an assertion.
		StatusAttributes status = info.getStatus().getStatusAttributes().get(0);
		assertEquals("Fatal", status.getSeverity());
		assertEquals("Sw.Gbl.Expired", status.getCode());
		assertEquals("Session expired", status.getText());
	}
}
