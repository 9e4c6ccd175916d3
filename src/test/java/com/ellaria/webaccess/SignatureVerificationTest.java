/*
 * Signs one response with the local IdP's default key before all tests and checks it with
 * SignatureHelper. The unchanged response must pass. Changing the signed NameID, changing the
 * signature value or removing the signature must each make it fail. X509KeySelector is also called
 * directly and must throw when the certificate's key does not fit the signature method, when there
 * is only a key name, or when there is no KeyInfo.
 */
package com.ellaria.webaccess;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellaria.sanctions.localidp.server.GlobalConfig;

import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 3, job 3: SignatureHelper, through X509KeySelector, on assertions the local IdP signs. */
public class SignatureVerificationTest {

	private static KeyStore.PrivateKeyEntry key;
	private static String xml;

	private final SignatureHelper helper = new SignatureHelper();

	@BeforeClass
	public static void sign() throws Exception {
		// The entry returned here signs the shared response once for every test in the class.
		key = GlobalConfig.getInstance().setDefaultKeyEntry();
		xml = WebAccessFixtures.signedResponse("_signed", key);
	}

	@Test
	public void acceptsAssertionSignedWithKeyOfItsCertificate() {
		assertTrue(helper.verifySignature(xml));
	}

	@Test
	public void refusesChangedOrMissingSignature() {
		assertFalse("signed NameID changed", helper.verifySignature(xml.replace(">u1bankbebb<", ">u2bankbebb<")));
		// 16 is the length of "<SignatureValue>", so this takes the first four characters of the
		// value. The swap to AAAA or BBBB always gives a different text.
		String value = xml.substring(xml.indexOf("<SignatureValue>") + 16).substring(0, 4);
		assertFalse("signature value changed", helper.verifySignature(
				xml.replace("<SignatureValue>" + value, "<SignatureValue>" + ("AAAA".equals(value) ? "BBBB" : "AAAA"))));
		// (?s) lets .* cross line breaks, and the greedy match removes everything from the first
		// <Signature to the last </Signature>.
		assertFalse("signature removed", helper.verifySignature(xml.replaceAll("(?s)<Signature .*</Signature>", "")));
	}

	@Test
	public void keySelectorNeedsCertificateFittingTheMethod() throws Exception {
		XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
		KeyInfoFactory kif = factory.getKeyInfoFactory();
		// The test expects an ECDSA_SHA256 method not to fit the IdP certificate's key.
		SignatureMethod ecdsa = factory.newSignatureMethod(SignatureMethod.ECDSA_SHA256, null);
		KeyInfo rsaCertificate = kif.newKeyInfo(Collections.singletonList(
				kif.newX509Data(Collections.singletonList(key.getCertificate()))));
		KeyInfo nameOnly = kif.newKeyInfo(Collections.singletonList(kif.newKeyName("swiftidp")));
		// Each of the three KeyInfos — a certificate that does not fit, a key name only, and null
		// — must throw KeySelectorException.
		for (KeyInfo keyInfo : Arrays.asList(rsaCertificate, nameOnly, null)) {
			try {
				new X509KeySelector().select(keyInfo, KeySelector.Purpose.VERIFY, ecdsa, null);
				fail("key selected from " + keyInfo);
			} catch (KeySelectorException expected) {
			}
		}
	}
}
