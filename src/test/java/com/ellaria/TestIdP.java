/*
 * Gives tests one shared local IdP and the tools to talk to it: start launches LocalIdPServer at
 * most once per JVM, request sends one HTTPS call, and signIn builds an AuthnRequest, posts it
 * with a suid to the AuthnEngine and pulls the SAMLResponse out of the page it gets back. register
 * puts a request id with its timestamp and ACS into SAMLIdMap before a response for it is checked.
 * httpsServer and untrustedLocalhostKey stand up extra TLS servers so a client's trust and
 * client-certificate handling can be tested. start must run before any call aimed at IDP or
 * WEB_CONNECTOR.
 */
package com.ellaria;

import com.ellaria.sanctions.localidp.LocalIdPServer;
import com.ellaria.webaccess.SAMLIdMap;
import com.ellaria.webaccess.ServerConsts;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test helper: the local IdP started as LocalIdPServer starts it (ports 443 and 49171, users of
 * user.properties), a service provider's AuthnRequest, an HTTPS client that trusts the IdP
 * through the trust store that the build sets, and HTTPS servers of other keys.
 */
public final class TestIdP {

	public static final String IDP = "https://localhost";
	public static final String WEB_CONNECTOR = "https://localhost:49171/cda-cgi/clientcgi";
	public static final String CRL = IDP + "/clients/getCRL";
	public static final String SP = "https://sp.example";
	public static final String ACS = SP + "/sso/acs";
	public static final String DEMO_SUID = "u1bankbebb";

	/**
	 * Read and written only inside the synchronized start, so LocalIdPServer.main runs at most
	 * once per JVM even when several test classes call start.
	 */
	private static boolean started = false;

	public static synchronized void start() {
		if (!started) {
			// started is set only after main returns, so if main throws, a later call tries again.
			LocalIdPServer.main(new String[0]);
			started = true;
		}
	}

	/**
	 * An HTTPS server on a free localhost port (https://localhost:port + path) whose TLS key is key.
	 * With clientCa not null, it asks for a client certificate and trusts those that clientCa issued.
	 */
	public static HttpsServer httpsServer(KeyStore.PrivateKeyEntry key, X509Certificate clientCa, String path,
			HttpHandler handler) throws Exception {
		// This password only locks the in-memory key store between setEntry and kmf.init; nothing
		// is written to disk.
		KeyStore.PasswordProtection pass = new KeyStore.PasswordProtection("KEYSTORE_PASSWORD".toCharArray());
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		// The store holds just this one entry, so the key manager has no other key to present.
		ks.setEntry("tls", key, pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass.getPassword());
		// Left null when no client CA is given, and SSLContext.init then uses the platform's
		// default trust managers; client auth is not requested in that case anyway.
		TrustManager[] trust = null;
		if (clientCa != null) {
			KeyStore ts = KeyStore.getInstance("JKS");
			ts.load(null, null);
			ts.setCertificateEntry("ca", clientCa);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ts);
			trust = tmf.getTrustManagers();
		}
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), trust, null);
		// Port 0 lets the OS pick a free port, which url reads back through getAddress.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		// configure runs for each new connection; it starts from the context's default parameters
		// and only switches needClientAuth, so a client without a certificate issued by clientCa
		// fails the handshake.
		server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
			@Override
			public void configure(HttpsParameters params) {
				SSLParameters sslParams = ssl.getDefaultSSLParameters();
				sslParams.setNeedClientAuth(clientCa != null);
				params.setSSLParameters(sslParams);
			}
		});
		server.createContext(path, handler);
		server.start();
		return server;
	}

	/** A key whose self-signed certificate names localhost, so that no trust store holds it. */
	public static KeyStore.PrivateKeyEntry untrustedLocalhostKey() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name name = new X500Name("CN=localhost");
		// Validity runs from one minute back (60000 ms) to one hour ahead (3600000 ms), so small
		// clock differences do not make the certificate not yet valid.
		long now = System.currentTimeMillis();
		// Issuer and subject are the same name and the key signs its own certificate, so the chain
		// has length one.
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
				BigInteger.ONE, new Date(now - 60000), new Date(now + 3600000), name, keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		return new KeyStore.PrivateKeyEntry(keys.getPrivate(), new Certificate[] { cert });
	}

	public static String url(HttpsServer server, String path) {
		return "https://localhost:" + server.getAddress().getPort() + path;
	}

	public static final class Answer {
		public final int status;
		public final String body;
		public final HttpURLConnection connection;

		Answer(int status, String body, HttpURLConnection connection) {
			this.status = status;
			this.body = body;
			this.connection = connection;
		}
	}

	/** One request, redirects not followed; form (may be null) is the url-encoded body. */
	public static Answer request(String method, String url, String form, String cookie) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects stay off so a test sees the IdP's own 3xx answer instead of the page it points
		// to.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = c.getResponseCode();
		// getInputStream throws on 4xx and 5xx, so those bodies come from getErrorStream, which
		// can be null when there is no body; null becomes the empty string.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		// The connection is kept in the answer so tests can read response headers and the server's
		// certificate chain.
		return new Answer(status, in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8), c);
	}

	public static String authnRequest(String id) {
		// Unsigned request with only ID, Version, IssueInstant, ACS URL and Issuer; IssueInstant
		// is taken from Instant.now at each call.
		return "<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
				+ " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"" + id + "\" Version=\"2.0\""
				+ " IssueInstant=\"" + Instant.now() + "\" AssertionConsumerServiceURL=\"" + ACS
				+ "\"><saml:Issuer>" + SP + "/</saml:Issuer></samlp:AuthnRequest>";
	}

	/** Registers a request id in SAMLIdMap, as a service provider does before it sends the request. */
	public static void register(String id, long createdEpochSecond) {
		HashMap<String, String> info = new HashMap<String, String>();
		// The timestamp is stored as a decimal string of epoch seconds, and the caller chooses it.
		info.put(ServerConsts.SAML_TimeStamp, String.valueOf(createdEpochSecond));
		info.put(ServerConsts.SAML_AssertionConsumerUrl, ACS);
		SAMLIdMap.getInstance().createSAMLId(id, info);
	}

	/** Signs suid in at the IdP's AuthnEngine for request id; returns the encoded SAMLResponse. */
	public static String signIn(String id, String suid) throws IOException {
		// The AuthnRequest is Base64-encoded and then URL-encoded, because Base64 text may hold
		// '+', '/' and '=', which a form body would otherwise misread; no cookie is sent.
		Answer answer = request("POST", IDP + "/idp/AuthnEngine", "suid=" + encode(suid) + "&name="
				+ "&SAMLRequest=" + encode(base64(authnRequest(id))), null);
		// The returned page is scraped for the value of the SAMLResponse form field; find throws
		// AssertionError when the page has none.
		return find(answer.body, "name=\"SAMLResponse\" value=\"([^\"]*)\"");
	}

	public static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The text of a Base64 (or MIME Base64) SAML message. */
	public static String decode(String encoded) {
		// The MIME decoder skips line breaks inside the Base64 text, which the basic decoder would
		// reject.
		return new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
	}

	public static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	public static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// Only the first match counts and group 1 is returned, so every regex passed here needs
		// one capturing group.
		if (!m.find())
			throw new AssertionError("No " + regex + " in: " + text);
		return m.group(1);
	}
}
