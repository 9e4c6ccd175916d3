/*
 * Lists a closed port first and the test IdP's web connector second. getSwiftCACertificate must
 * move past the failing address and return the certificate held in swiftca.crt. It must also write
 * that certificate to CACertificate.pem in the folder it is given.
 */
package com.ellaria.webaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ellaria.TestIdP;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Issue 5, job 4: the CA certificate fetched from the WebConnector, past one that does not answer. */
public class SWIFTCACertificateFetchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fetchesFromNextWebConnectorAndSavesPem() throws Exception {
		TestIdP.start();
		WebAccessUtil.webconnurls = Arrays.asList(WebAccessFixtures.closedPortUrl("/cda-cgi/clientcgi"),
				TestIdP.WEB_CONNECTOR);
		X509Certificate expected = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(getClass().getResourceAsStream("/swiftca.crt"));

		assertEquals(expected, SWIFTCACertificate.getSwiftCACertificate(folder.getRoot().getPath()));

		// The MIME decoder would take the letters of a BEGIN or END line as data, so this equality
		// holds only if the file holds the bare Base64 body.
		String pem = new String(Files.readAllBytes(new File(folder.getRoot(), "CACertificate.pem").toPath()), "US-ASCII");
		assertArrayEquals(expected.getEncoded(), Base64.getMimeDecoder().decode(pem));
	}
}
