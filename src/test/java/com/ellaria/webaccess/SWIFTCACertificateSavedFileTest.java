/*
 * Starts three local HTTPS servers, each of which fails in its own way, and puts a closed port
 * before them. With no saved file, the call must end in a DTKException that names the last URL.
 * The test then writes the certificate body to CACertificate.pem, and the same call must return
 * the certificate from that file. The servers are stopped in finally, whatever the outcome.
 */
package com.ellaria.webaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellaria.TestIdP;
import com.ellaria.sanctions.localidp.server.GlobalConfig;
import com.ellaria.sanctions.localidp.server.WebConnectorHandler;
import com.ellaria.webaccess.exception.DTKException;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Issue 5, job 4: with no WebConnector giving a usable CA certificate, the one saved earlier is
 * used. The first does not answer, the next two present a certificate that is not trusted or not
 * for localhost, and the last one's reply lacks the certificate's end line.
 */
public class SWIFTCACertificateSavedFileTest {

	private static final String PATH = "/cda-cgi/clientcgi";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsSavedCertificateWhenNoWebConnectorGivesOne() throws Exception {
		// The default key store supplies the entries the last two servers present, swiftidp and
		// sutomcat, opened with the same password.
		KeyStore keys = GlobalConfig.getInstance().getDefaultKeyStore();
		KeyStore.PasswordProtection pass = new KeyStore.PasswordProtection("KEYSTORE_PASSWORD".toCharArray());
		HttpsServer untrusted = TestIdP.httpsServer(TestIdP.untrustedLocalhostKey(), null, PATH, new WebConnectorHandler());
		// the signing certificate is in the trust store, but names no host
		HttpsServer otherHost = TestIdP.httpsServer((KeyStore.PrivateKeyEntry) keys.getEntry("swiftidp", pass), null,
				PATH, new WebConnectorHandler());
		// This server's replies are read, so the failure comes only from the content: a BEGIN line
		// and a little Base64, with no END line.
		HttpsServer truncated = TestIdP.httpsServer((KeyStore.PrivateKeyEntry) keys.getEntry("sutomcat", pass), null,
				PATH, he -> {
					byte[] body = "<P>-----BEGIN CERTIFICATE-----<BR>\nMIIDFjCCAf6gAwIBAgIU</P>".getBytes("US-ASCII");
					he.sendResponseHeaders(200, body.length);
					try (OutputStream os = he.getResponseBody()) {
						os.write(body);
					}
				});
		WebAccessUtil.webconnurls = Arrays.asList(WebAccessFixtures.closedPortUrl(PATH), TestIdP.url(untrusted, PATH),
				TestIdP.url(otherHost, PATH), TestIdP.url(truncated, PATH));
		String path = folder.getRoot().getPath();
		try {
			try {
				SWIFTCACertificate.getSwiftCACertificate(path);
				fail("CA certificate without WebConnector or saved file");
			} catch (DTKException expected) {
				// The message starts with a fixed code and ends with the URL tried last, the
				// truncated server.
				assertTrue(expected.getMessage(), expected.getMessage().startsWith("PDIPTL769:"));
				assertTrue("names the URL tried last", expected.getMessage().endsWith(TestIdP.url(truncated, PATH)));
			}

			String crt;
			try (InputStream in = getClass().getResourceAsStream("/swiftca.crt")) {
				crt = new String(in.readAllBytes(), "US-ASCII");
			}
			String begin = "-----BEGIN CERTIFICATE-----";
			// Keeps only the text between the BEGIN and END markers, the same bare form the fetch
			// test shows the saved file in.
			String body = crt.substring(crt.indexOf(begin) + begin.length(), crt.indexOf("-----END CERTIFICATE-----"));
			Files.write(new File(folder.getRoot(), "CACertificate.pem").toPath(), body.getBytes("US-ASCII"));

			X509Certificate expected = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(getClass().getResourceAsStream("/swiftca.crt"));
			assertEquals(expected, SWIFTCACertificate.getSwiftCACertificate(path));
		} finally {
			// stop(0) closes each server at once, so the ports are freed even when an assertion
			// above fails.
			untrusted.stop(0);
			otherHost.stop(0);
			truncated.stop(0);
		}
	}
}
