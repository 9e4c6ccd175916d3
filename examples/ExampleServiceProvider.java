/*
 * Runs one SAML sign-in end to end against an IdP. It builds an AuthnRequest and records its ID
 * and assertion consumer URL in SAMLIdMap. It then posts the request, replays the IdP's login form
 * as a browser would, and hands the SAMLResponse from the IdP's answer to
 * WebAccessUtil.processAuthResponse. The SAMLIdMap entry has to exist before processAuthResponse
 * runs. post carries each HTTP step, find pulls one form value out of a page, and encode makes
 * each form value URL-safe.
 */
import com.ellaria.timer.IdpSAMLIdRefreshBean;
import com.ellaria.webaccess.IdpHelper;
import com.ellaria.webaccess.SAMLIdMap;
import com.ellaria.webaccess.SAMLResponse;
import com.ellaria.webaccess.ServerConsts;
import com.ellaria.webaccess.Util;
import com.ellaria.webaccess.WebAccessUtil;
import com.ellaria.webaccess.WebAccessUtilConfig;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An example service provider: it signs a user in at the local IdP (args[0], default
 * https://localhost) and checks the IdP's SAML response with the webaccess library. Trust in the
 * IdP's TLS certificate comes from -Djavax.net.ssl.trustStore (see README).
 */
public class ExampleServiceProvider {

	public static void main(String[] args) throws Exception {
		String idp = args.length > 0 ? args[0] : "https://localhost";
		String sp = "https://sp.example";
		String acs = sp + "/sso/acs";
		String id = Util.getRandomId(33);
		String request = "<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
				+ " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"" + id + "\" Version=\"2.0\""
				+ " IssueInstant=\"" + Instant.now() + "\" ProtocolBinding=\"" + ServerConsts.IDP_PROTOCOL_BINDING
				+ "\" AssertionConsumerServiceURL=\"" + acs + "\"><saml:Issuer>" + sp + "/</saml:Issuer></samlp:AuthnRequest>";

		// The library accepts a response only to a request registered here.
		HashMap<String, String> info = new HashMap<String, String>();
		// The timestamp is stored as whole seconds in text form: 12345 ms becomes "12".
		info.put(ServerConsts.SAML_TimeStamp, String.valueOf(System.currentTimeMillis() / 1000));
		info.put(ServerConsts.SAML_AssertionConsumerUrl, acs);
		SAMLIdMap.getInstance().createSAMLId(id, info);

		// The IdP redirects the POSTed request to its login page; sign in as its default user.
		String login = post(idp + "/idp/profile/SAML2/POST/SSO", "SAMLRequest="
				+ encode(Base64.getEncoder().encodeToString(request.getBytes(StandardCharsets.UTF_8))));
		// Three values are scraped from the login page: the preselected suid option, the default
		// name and the SAMLRequest the IdP echoes back. If any is missing, find throws and main
		// stops.
		String answer = post(idp + "/idp/AuthnEngine", "suid=" + encode(find(login, "value=\"([^\"]*)\" selected"))
				+ "&name=" + encode(find(login, "name=\"name\" value=\"([^\"]*)\""))
				+ "&SAMLRequest=" + encode(find(login, "name=\"SAMLRequest\" value=\"([^\"]*)\"")));
		String samlResponse = find(answer, "name=\"SAMLResponse\" value=\"([^\"]*)\"");

		WebAccessUtilConfig config = new WebAccessUtilConfig(args.length > 1 ? args[1] : "target");
		// Any trailing :port is cut from idp before the fixed port is added, so an idp ending in
		// :8443 ends up with :49171 instead. The CRL URL below keeps idp exactly as given.
		config.setWebConnectorUrl1(idp.replaceFirst(":\\d+$", "") + ":49171/cda-cgi/clientcgi");
		config.setSwiftCrlUrl(idp + "/clients/getCRL");
		try {
			// processAuthResponse returns a SAMLResponse; its parsed object and its raw XML feed
			// the IdpHelper lookups below.
			SAMLResponse checked = new WebAccessUtil(config).processAuthResponse(samlResponse);
			IdpHelper helper = new IdpHelper();
			System.out.println("SubjectDN: " + helper.getSubjectDN(checked.getResponseObj()));
			System.out.println("SAML UID: " + helper.getSAMLUid(checked.getResponseObj()));
			HashMap<String, String> details = helper.getAuthIdentityDtls(checked.getResponseXml());
			System.out.println("AuthnContextInfo: " + details.get("AuthnContextInfo"));
			System.out.println("IdentityInfo: " + details.get("IdentityInfo"));
		} finally {
			// The bean is ended even when processAuthResponse or a lookup throws.
			IdpSAMLIdRefreshBean.getInstance().end();
		}
	}

	/**
	 * Sends form as the UTF-8 body of a urlencoded POST and returns the response body as UTF-8
	 * text. setDoOutput(true) is what makes HttpURLConnection use POST. An HTTP error status makes
	 * getInputStream throw IOException.
	 */
	private static String post(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = connection.getOutputStream()) {
			os.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Returns capture group 1 of the first match. When nothing matches, the exception text carries
	 * the whole page, showing what the IdP sent instead.
	 */
	private static String find(String page, String regex) {
		Matcher m = Pattern.compile(regex).matcher(page);
		if (!m.find()) {
			throw new IllegalStateException("Not found in the IdP's answer: " + regex + "\n" + page);
		}
		return m.group(1);
	}

	/**
	 * Form encoding turns a space into + and a Base64 + into %2B, so Base64 values reach the
	 * server unchanged.
	 */
	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
