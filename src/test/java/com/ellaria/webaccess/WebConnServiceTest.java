/*
 * Starts the WebConnectorStub by reflection on a free port and builds WebConnService with a
 * closed-port URL listed ahead of the stub's URL. Both tests then call getCertificate. The first
 * test sends a valid PKCS#10 request and checks the returned certificate against the CA
 * certificate on the classpath, and that the failed URL no longer heads the list. The second test
 * sends four requests that the stub refuses and expects the same error message each time.
 * WebConnService.instance keeps the first list it gets, so NAME_ASCENDING order lets test1 be the
 * call that meets the closed URL.
 */
package com.ellaria.webaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellaria.sanctions.localidp.server.SimpleHttpsServer;
import com.ellaria.webaccess.exception.DTKException;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * getCertificate against the WebConnector stand-in (stubs/), listed after a URL whose port is
 * closed. WebConnService keeps that list for the JVM's life, so the tests run in name order: the
 * first one meets the closed URL first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebConnServiceTest {

	static final String PATH = "/cda-cgi/clientcgi";
	private static SimpleHttpsServer stub;
	private static String stubUrl;
	private static WebConnService service;

	@BeforeClass
	public static void startStub() throws Exception {
		int port = WebAccessFixtures.freePort();
		// stubs/WebConnectorStub.java is in the default package, which named packages cannot import
		stub = (SimpleHttpsServer) Class.forName("WebConnectorStub").getMethod("start", int.class).invoke(null, port);
		stubUrl = "https://localhost:" + port + PATH;
		// Order matters: the closed URL is tried first and fails at transport level before the
		// stub's URL is reached.
		service = WebConnService.instance(Arrays.asList(WebAccessFixtures.closedPortUrl(PATH), stubUrl));
	}

	@AfterClass
	public static void stopStub() {
		stub.Stop();
	}

	/**
	 * Builds a PKCS#10 request for subject and the public key, signed with the private key, and
	 * returns its DER as base64, a form the stub accepts without PEM lines.
	 */
	static String csr(String subject, KeyPair keys) throws Exception {
		return Base64.getEncoder().encodeToString(new JcaPKCS10CertificationRequestBuilder(
				new X500Principal(subject), keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())).getEncoded());
	}

	@Test
	public void test1CsrComesBackAsCertificatePastTheClosedUrl() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The CSR is sent as the fourth argument, the authcode as the second and the reference
		// number as the third.
		String answer = service.getCertificate("s1", "code1", "ref1", csr("CN=test,O=bankbebb,O=swift", keys));

		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate cert = (X509Certificate) cf.generateCertificate(
				new ByteArrayInputStream(Base64.getDecoder().decode(answer)));
		X509Certificate ca = (X509Certificate) cf.generateCertificate(getClass().getResourceAsStream("/swiftca.crt"));
		// The certificate must carry the CSR's key and subject, be issued under the CA's subject
		// and verify against the CA's key; verify and checkValidity throw rather than return
		// false.
		assertEquals(keys.getPublic(), cert.getPublicKey());
		assertEquals(new X500Principal("CN=test,O=bankbebb,O=swift"), cert.getSubjectX500Principal());
		assertEquals(ca.getSubjectX500Principal(), cert.getIssuerX500Principal());
		cert.verify(ca.getPublicKey());
		cert.checkValidity();
		// the closed URL failed and left the good list; the stub's URL heads it now
		assertEquals(new URL(stubUrl), service.getNextWebConn(null));
	}

	@Test
	public void test2RefusedRequestsThrowTheWebConnectorsError() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String good = csr("CN=test,O=bankbebb,O=swift", keys);
		byte[] tampered = Base64.getDecoder().decode(good);
		// Flipping one bit keeps the DER structure intact, so the request still parses and is
		// refused only because its signature fails to verify.
		tampered[tampered.length - 1] ^= 1; // the last byte is the signature's
		// Each row is authcode, reference number, request: an empty reference, an empty authcode,
		// text that is not base64 DER, and a bad signature each reach a different refusal in the
		// stub.
		String[][] refused = { { "", "ref2", good }, { "code3", "", good }, { "code4", "ref4", "not a request" },
				{ "code5", "ref5", Base64.getEncoder().encodeToString(tampered) } };
		for (String[] rq : refused) {
			try {
				service.getCertificate("s2", rq[0], rq[1], rq[2]);
				fail("no error for " + Arrays.toString(rq));
			} catch (DTKException e) {
				// The service wraps the WebConnector's error paragraph as PDIPTL957 and keeps its
				// text, so the message ends with the paragraph's bold sentence.
				assertTrue(e.getMessage(), e.getMessage().startsWith("PDIPTL957: "));
				assertTrue(e.getMessage(), e.getMessage().endsWith(" Unable to retrieve certificate."));
			}
		}
	}
}
