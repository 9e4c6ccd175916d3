package com.ellaria.webaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellaria.webaccess.exception.DTKException;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Issue 5, job 4: with no WebConnector answering, the CA certificate saved earlier is used. */
public class SWIFTCACertificateSavedFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsSavedCertificateWhenNoWebConnectorAnswers() throws Exception {
		WebAccessUtil.webconnurls = Arrays.asList(WebAccessFixtures.closedPortUrl("/cda-cgi/clientcgi"),
				WebAccessFixtures.closedPortUrl("/cda-cgi/clientcgi"));
		String path = folder.getRoot().getPath();
		try {
			SWIFTCACertificate.getSwiftCACertificate(path);
			fail("CA certificate without WebConnector or saved file");
		} catch (DTKException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("PDIPTL769:"));
			assertTrue("names the URL tried last", expected.getMessage().endsWith("/cda-cgi/clientcgi"));
		}

		String crt;
		try (InputStream in = getClass().getResourceAsStream("/swiftca.crt")) {
			crt = new String(in.readAllBytes(), "US-ASCII");
		}
		String begin = "-----BEGIN CERTIFICATE-----";
		String body = crt.substring(crt.indexOf(begin) + begin.length(), crt.indexOf("-----END CERTIFICATE-----"));
		Files.write(new File(folder.getRoot(), "CACertificate.pem").toPath(), body.getBytes("US-ASCII"));

		X509Certificate expected = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(getClass().getResourceAsStream("/swiftca.crt"));
		assertEquals(expected, SWIFTCACertificate.getSwiftCACertificate(path));
	}
}
