/*
 * Stand-in for the WebConnector's certificate service (action=getServerCert, as
 * WebConnService.getCertificate calls it), written for tests and local runs: the real WebConnector
 * is an outside server. It serves HTTPS on the port given as its argument, path /cda-cgi/clientcgi,
 * with the sutomcat key of the IdP's keystore (swiftidp.3.jks on the classpath). For a PKCS#10
 * request (base64 DER or PEM, its signature checked) it issues a one-year certificate for the
 * request's subject and key, signed by the test CA (swiftca.crt on the classpath; its key in
 * stubs/testca.key.pem below the working directory), answered as base64 DER
 * in the certCopy field. An empty reference number or authcode, another action, or a request that
 * does not parse or verify gets the WebConnector's error paragraph (00010006).
 * Needs BouncyCastle (bcpkix-jdk18on, a test dependency) and target/classes on the classpath. In the
 * default package, so that its folder is its source root (tests reach it by reflection).
 */

import com.ellaria.sanctions.localidp.server.HttpHandler;
import com.ellaria.sanctions.localidp.server.SimpleHttpsServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

public class WebConnectorStub {

	public static final String PATH = "/cda-cgi/clientcgi";
	static final String ERROR = "<P CLASS=\"p-error-text\"><B>(00010006) Unable to retrieve certificate.</B>"
			+ " Your request was rejected.</P>";

	/** args[0]: the port. */
	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
	}

	/** Serves on port until the returned server is stopped; a failure to start throws. */
	public static SimpleHttpsServer start(int port) throws Exception {
		String pem = Files.readString(Path.of("stubs/testca.key.pem"));
		PrivateKey caKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der(pem)));
		X509Certificate ca = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(WebConnectorStub.class.getResourceAsStream("/swiftca.crt"));
		SimpleHttpsServer server = new SimpleHttpsServer(port) {
			@Override
			public void createContexts() {
				addContext(PATH, new HttpHandler() {
					@Override
					public void handle(HttpExchange he) throws IOException {
						Map<String, Object> form = new HashMap<String, Object>();
						parseQuery(he.getRequestURI().getRawQuery(), form);
						parseQuery(new String(he.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
						byte[] page = ("<HTML><BODY>\n" + answer(form, ca, caKey) + "\n</BODY></HTML>\n")
								.getBytes(StandardCharsets.UTF_8);
						setResponseDefaultHeaders(he);
						he.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
						he.sendResponseHeaders(200, page.length);
						try (OutputStream os = he.getResponseBody()) {
							os.write(page);
						}
					}
				});
			}
		};
		server.Start();
		return server;
	}

	/** The page's content for the form: the certCopy field, or the error paragraph. */
	static String answer(Map<String, Object> form, X509Certificate ca, PrivateKey caKey) {
		if (!"getServerCert".equals(form.get("action")) || !filled(form.get("reference_number"))
				|| !filled(form.get("authcode")) || !filled(form.get("pkcs10Request")))
			return ERROR;
		try {
			JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(
					der((String) form.get("pkcs10Request")));
			if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo())))
				return ERROR;
			Instant now = Instant.now();
			byte[] cert = new JcaX509v3CertificateBuilder(ca, new BigInteger(64, new SecureRandom()).add(BigInteger.ONE),
					Date.from(now.minus(Duration.ofMinutes(5))), Date.from(now.plus(Duration.ofDays(365))),
					csr.getSubject(), csr.getPublicKey())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)).getEncoded();
			return "<INPUT type=\"hidden\" name=\"certCopy\" value=\"" + Base64.getEncoder().encodeToString(cert) + "\">";
		} catch (Exception e) {
			return ERROR;
		}
	}

	private static boolean filled(Object value) {
		return value instanceof String && !((String) value).isEmpty();
	}

	/** Base64 DER, or PEM: its BEGIN/END lines and whitespace are dropped. */
	private static byte[] der(String text) {
		return Base64.getDecoder().decode(text.replaceAll("-----[^-]*-----|\\s", ""));
	}
}
