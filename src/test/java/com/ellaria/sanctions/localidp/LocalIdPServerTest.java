/*
 * Tests the local IdP that TestIdP starts once for the class: the keys it loads and presents on
 * both ports, the CA certificate and CRL it serves, swapping the signing key through GlobalConfig,
 * the CRL tool, and cookie reading in HttpExchangeWrapper. The IdP and GlobalConfig are shared by
 * every test in the JVM, so tests that change the signing key or user.home restore them in finally
 * blocks. Cases that need their own process, such as a failing startup or different system
 * properties, go through java, which launches a child JVM on the same class path and waits for its
 * exit code.
 */
package com.ellaria.sanctions.localidp;

import static com.ellaria.TestIdP.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.ellaria.sanctions.localidp.server.CRLFetcher;
import com.ellaria.sanctions.localidp.server.Cookie;
import com.ellaria.sanctions.localidp.server.CrlHandler;
import com.ellaria.sanctions.localidp.server.GlobalConfig;
import com.ellaria.sanctions.localidp.server.HttpExchangeWrapper;
import com.ellaria.sanctions.localidp.server.HttpHandler;
import com.ellaria.sanctions.localidp.server.SimpleHttpsServer;
import com.ellaria.webaccess.SignatureHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/** LocalIdPServer's start, its WebConnector and CRL answers, the signing key, the CRL tool, cookies. */
public class LocalIdPServerTest {

	/**
	 * Password of the key store resources that keyStore loads and getEntry opens.
	 */
	private static final String PASS = "KEYSTORE_PASSWORD";

	/**
	 * Caps each test at 90 seconds, which also bounds the child JVMs that java waits up to 60
	 * seconds for.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(90);
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startIdP() {
		start();
	}

	/** Main of a child JVM: LocalIdPServer without a class loader that finds swiftidp.3.jks. */
	public static class NoKey {
		public static void main(String[] args) {
			// A loader whose parent is null resolves only bootstrap classes and resources, so
			// lookups through the context loader find nothing on the class path.
			Thread.currentThread().setContextClassLoader(new ClassLoader(null) {
			});
			LocalIdPServer.main(args);
		}
	}

	/** Runs java with args on this JVM's class path (surefire's manifest jar); log gets its output. */
	private static int java(File log, boolean withStdout, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		// When withStdout is true, redirectErrorStream merges stderr into stdout and both go to
		// log; otherwise stdout is discarded and log gets only stderr.
		ProcessBuilder builder = new ProcessBuilder(command).redirectError(log).redirectErrorStream(withStdout);
		Process child = (withStdout ? builder.redirectOutput(log) : builder.redirectOutput(Redirect.DISCARD)).start();
		try {
			// If the child is still running after 60 seconds the assertion fails, and finally
			// kills it so no child JVM outlives the test.
			assertTrue("child JVM still running", child.waitFor(60, TimeUnit.SECONDS));
			return child.exitValue();
		} finally {
			child.destroyForcibly();
		}
	}

	private static InputStream resource(String name) {
		return LocalIdPServerTest.class.getClassLoader().getResourceAsStream(name);
	}

	private static KeyStore keyStore(InputStream in) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(in, PASS.toCharArray());
		return ks;
	}

	private static String revokedJks() throws Exception {
		// Turned into a file path because setKeyEntry takes a path, not a stream; this works only
		// while the resource sits in a directory rather than inside a jar.
		return new File(LocalIdPServerTest.class.getResource("/revoked-swiftidp.jks").toURI()).getPath();
	}

	@Test
	public void startLoadsSigningKeyAndServesTls() throws Exception {
		KeyStore ks = keyStore(resource("swiftidp.3.jks"));
		assertEquals(ks.getCertificate("swiftidp"), GlobalConfig.getInstance().getKeyEntry().getCertificate());
		// A 404 still needs a finished handshake, so the status alone proves TLS is up on both
		// ports; the leaf certificate must be the sutomcat entry and not the signing key.
		for (String root : new String[] { IDP + "/", "https://localhost:49171/" }) {
			Answer answer = request("GET", root, null, null);
			assertEquals(root, 404, answer.status);
			assertEquals(ks.getCertificate("sutomcat"),
					((HttpsURLConnection) answer.connection).getServerCertificates()[0]);
		}
	}

	@Test
	public void startWithoutKeyExits() throws Exception {
		File stderr = tmp.newFile();
		// Exit code 1 plus the exact stderr line show that startup stops when the key cannot be
		// read instead of serving without it.
		assertEquals(1, java(stderr, false, NoKey.class.getName()));
		assertTrue(Files.readAllLines(stderr.toPath()).contains("Could not access private key."));
	}

	@Test
	public void webConnectorAnswersCaCertificate() throws Exception {
		Answer answer = request("GET", WEB_CONNECTOR, null, null);
		assertEquals(200, answer.status);
		assertEquals(new String(resource("swiftca.crt").readAllBytes(), UTF_8), answer.body);
	}

	@Test
	public void crlPathAnswersCrlOfTheCa() throws Exception {
		Answer answer = request("GET", CRL, null, null);
		// The body must match the PEM resource exactly and also parse as a CRL issued by the CA;
		// verify throws if the CA's key does not verify its signature.
		assertEquals(new String(resource("swiftca.crl.pem").readAllBytes(), UTF_8), answer.body);
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509CRL crl = (X509CRL) cf.generateCRL(new ByteArrayInputStream(answer.body.getBytes(UTF_8)));
		X509Certificate ca = (X509Certificate) cf.generateCertificate(resource("swiftca.crt"));
		assertEquals(ca.getSubjectX500Principal(), crl.getIssuerX500Principal());
		crl.verify(ca.getPublicKey());
	}

	/** A home folder whose swiftidp.3.jks, the CRL tool's key store, holds key (none if null). */
	private File crlToolHome(KeyStore.PrivateKeyEntry key) throws Exception {
		File home = tmp.newFolder();
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		if (key != null)
			ks.setEntry("key", key, new KeyStore.PasswordProtection("<keystore-password>".toCharArray()));
		try (OutputStream out = new FileOutputStream(new File(home, "swiftidp.3.jks"))) {
			ks.store(out, "<keystore-password>".toCharArray());
		}
		return home;
	}

	@Test
	public void crlFetcherLogsTheCrl() throws Exception {
		File home = crlToolHome(null), hosts = tmp.newFile(), log = tmp.newFile();
		// The hosts file lets the child resolve crlcheck.example to this machine without DNS; the
		// tool's key store holds no key.
		Files.writeString(hosts.toPath(), "127.0.0.1 crlcheck.example\n");
		// The --add-exports flags open the JDK-internal sun.security.x509 and sun.security.util
		// packages to class-path code, and the trust store is handed on so the child trusts the
		// same certificates as this JVM.
		assertEquals(0, java(log, true, "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED", "--add-exports",
				"java.base/sun.security.util=ALL-UNNAMED", "-Duser.home=" + home, "-Djdk.net.hosts.file=" + hosts,
				"-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
				"-Djavax.net.ssl.trustStorePassword=" + PASS, "-Dlog.level=TRACE", CRLFetcher.class.getName()));
		String out = Files.readString(log.toPath());
		// Success is read from the log: the CRL's issuer line at TRACE level and no ERROR or
		// Exception anywhere in it.
		assertTrue(out, out.contains("Issuer: CN=Test CA, O=swift") && !out.contains("ERROR")
				&& !out.contains("Exception"));
	}

	@Test
	public void crlFetcherSendsItsKeyAndRefusesServerOutsideTrustStore() throws Exception {
		KeyStore ks = keyStore(resource("swiftidp.3.jks"));
		KeyStore.PasswordProtection pass = new KeyStore.PasswordProtection(PASS.toCharArray());
		KeyStore.PrivateKeyEntry tls = (KeyStore.PrivateKeyEntry) ks.getEntry("sutomcat", pass);
		// asks for a client certificate of the test CA; the fetcher's key store holds the signing key
		HttpsServer asksKey = httpsServer(tls, (X509Certificate) tls.getCertificateChain()[1], "/clients/getCRL",
				new CrlHandler());
		// The second server presents a self-signed localhost key, so the fetcher must refuse it
		// and return null rather than a CRL.
		HttpsServer untrusted = httpsServer(untrustedLocalhostKey(), null, "/clients/getCRL", new CrlHandler());
		String userHome = System.getProperty("user.home");
		// user.home is a process-wide property, so the old value is restored in finally even when
		// an assertion fails.
		System.setProperty("user.home", crlToolHome((KeyStore.PrivateKeyEntry) ks.getEntry("swiftidp", pass)).getPath());
		try {
			// Both calls ask for the same DN, so only the server's trust and client-auth setup
			// differ between them.
			assertNotNull(new CRLFetcher(url(asksKey, "/clients/getCRL")).getCRL("CN=CRL1,O=swift"));
			assertNull(new CRLFetcher(url(untrusted, "/clients/getCRL")).getCRL("CN=CRL1,O=swift"));
		} finally {
			System.setProperty("user.home", userHome);
			asksKey.stop(0);
			untrusted.stop(0);
		}
	}

	@Test
	public void setKeyEntrySignsWithThatKey() throws Exception {
		X509Certificate revoked = (X509Certificate) keyStore(resource("revoked-swiftidp.jks")).getCertificate("swiftidp");
		try {
			// setKeyEntry gives null when it fails, as the next test shows, so non-null means the
			// swap took effect before signIn.
			assertNotNull(GlobalConfig.getInstance().setKeyEntry(revokedJks(), "swiftidp", PASS));
			String xml = decode(signIn("_revoked", DEMO_SUID));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			String cert = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8)))
					.getElementsByTagNameNS("*", "X509Certificate").item(0).getTextContent();
			X509Certificate signer = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(cert)));
			assertEquals(revoked, signer);
			assertEquals(4097, signer.getSerialNumber().intValue());
			// The signature must still verify with the revoked key; rejecting a revoked signer is
			// the separate CRL step in WebAccessUtil.processAuthResponse.
			assertTrue(new SignatureHelper().verifySignature(xml));
		} finally {
			// The default key is restored for the other tests that share this IdP.
			GlobalConfig.getInstance().setDefaultKeyEntry();
		}
	}

	@Test
	public void setKeyEntryOfUnreadablePathOrAliasGivesNull() throws Exception {
		try {
			// A missing file and a missing alias must both give null rather than throw.
			assertNull(GlobalConfig.getInstance().setKeyEntry(tmp.getRoot() + "/none.jks", "swiftidp", PASS));
			assertNull(GlobalConfig.getInstance().setKeyEntry(revokedJks(), "none", PASS));
		} finally {
			GlobalConfig.getInstance().setDefaultKeyEntry();
		}
	}

	@Test
	public void exchangeWrapperReadsCookiesOfEveryCookieHeader() throws Exception {
		// SimpleHttpsServer needs a fixed port number, so one is found by binding port 0 and
		// releasing the socket right away.
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		SimpleHttpsServer server = new SimpleHttpsServer(port) {
			@Override
			public void createContexts() {
				addContext("/cookies", new HttpHandler() {
					@Override
					public void handle(HttpExchange he) throws IOException {
						HttpExchangeWrapper wrapper = new HttpExchangeWrapper(he);
						// Counting the Cookie header values shows the client sent two separate
						// lines, so the expected body proves getCookies merges the cookies of
						// both.
						StringBuilder sb = new StringBuilder(wrapper.getRequestHeaders().get("Cookie").size() + " lines:");
						for (Cookie cookie : wrapper.getCookies())
							sb.append(' ').append(cookie.getName()).append('=').append(cookie.getValue());
						byte[] body = sb.toString().getBytes(UTF_8);
						wrapper.sendResponseHeaders(200, body.length);
						try (OutputStream os = wrapper.getResponseBody()) {
							os.write(body);
						}
					}
				});
			}
		};
		// Start runs createContexts before serving, so the handler is bound before the first
		// request can arrive.
		server.Start();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("https://localhost:" + port + "/cookies").openConnection();
			// addRequestProperty keeps both values, so they reach the server as two Cookie lines,
			// where setRequestProperty would keep only the last.
			c.addRequestProperty("Cookie", "a=1; b=2");
			c.addRequestProperty("Cookie", "c=3");
			assertEquals("2 lines: a=1 b=2 c=3", new String(c.getInputStream().readAllBytes(), UTF_8));
		} finally {
			server.Stop();
		}
	}
}
