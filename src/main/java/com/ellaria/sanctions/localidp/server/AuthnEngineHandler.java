/*
 * Acts as the SAML authentication step of the local IdP. A first GET with no live session inflates
 * the query's SAMLRequest and answers with login.htm, filled with accounts grouped by BIC, the
 * default account and the request re-encoded in MIME Base64. The form's POST picks an account by
 * suid and caches it for 30 seconds under the lidp cookie, so a GET in that window skips the form.
 * Both that POST and a session-backed GET build an AuthnResponse for the account and return a page
 * that auto-posts it to the request's assertion consumer URL.
 */
package com.ellaria.sanctions.localidp.server;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.ellaria.obidp.xml.saml2p.AuthnRequest;
import com.ellaria.sanctions.localidp.IDPUserDetails;
import com.ellaria.sanctions.localidp.LocalIdPUtil;
import com.ellaria.webaccess.DN;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AuthnEngineHandler extends HttpHandler {

	private static final Logger LOG = LogManager
			.getLogger(AuthnEngineHandler.class);
	/**
	 * Filled by String.replace at the end of handle: ${acs_url} gets the escaped consumer URL and
	 * ${saml_response} the built response; onload submits the form, and the noscript button covers
	 * browsers without scripting.
	 */
	private static final String HTML_POST_REDIRECT_TEMPLATE = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">"
			+ " <body onload=\"document.forms[0].submit()\">"
			+ " <noscript><p><strong>Note:</strong> Since your browser does not support JavaScript, "
			+ "you must press the Continue button once to proceed.</p></noscript>"
			+ " <form action=\"${acs_url}\" method=\"post\">"
			+ " <div><input type=\"hidden\" name=\"SAMLResponse\" value=\"${saml_response}\"/></div>"
			+ " <noscript><div><input type=\"submit\" value=\"Continue\"/></div></noscript>" + " </form></body></html>";

	/**
	 * Name of the session cookie whose value keys the sessions cache.
	 */
	public static final String LIDP = "lidp";
	/**
	 * getDefaultPrincipal needs an account with exactly this user name; without one, Optional.get
	 * throws and the outer catch answers 500.
	 */
	private final static String DEFAULT_USER_NAME = "demo user 1";
	
	// session user mapping, either user picked from the drop down list, or demo user 1
	Cache<String, IDPUserDetails> sessions = 
			   CacheBuilder.newBuilder().expireAfterWrite(30, TimeUnit.SECONDS).build();
	

	
	/**
	 * Dispatches on session state and method: a new-session GET shows the login form, a new
	 * session with any method but GET or POST gets 405, and every other request (any POST, or a
	 * GET with a cached user) produces the SAML response page.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handle(HttpExchange he) throws IOException {
		// Any uncaught failure, such as a missing resource or default user, ends in a bare 500.
		try {
		byte[] rsp = null;
		String samlRequest = "";
		
		// no session yet
		String cookieValue = null;
		IDPUserDetails user = null;
		// Turns false only when a lidp cookie maps to a cached user; an expired entry leaves it
		// true.
		boolean isNewSession = true;
		
		// read lidp session cookie from request, if present
		String cookieStr = he.getRequestHeaders().getFirst("Cookie");
		if(cookieStr != null){
			List<HttpCookie> httpCookies = HttpCookie.parse(cookieStr);
			for (HttpCookie cookie : httpCookies) {
				// cookieValue is kept even when the cache has no entry, so a stale cookie is
				// reused as the key for the next login instead of receiving a fresh Set-Cookie.
				if(!cookie.hasExpired() && LIDP.equals(cookie.getName())){
					cookieValue = cookie.getValue();

					user = sessions.getIfPresent(cookieValue);
					if(user != null){
						LOG.info("suid from cookie: {}", user.getSuid());
						LOG.info("user name from cookie: {}", user.getUserName());
						// session is still available
						isNewSession = false;
					}
				}
			}
		} 
		
		// create a new cookie for the user
		if(cookieValue == null) {
			// 32 characters from codes 32 to 126 (the end bound is exclusive), letters and digits
			// only, so the value is alphanumeric ASCII.
			cookieValue = RandomStringUtils.random(32, 32, 127, true, true, null, new SecureRandom());
			HttpCookie cookie = new HttpCookie(LIDP, cookieValue);
			he.getResponseHeaders().add("Set-Cookie", cookie.toString());
		}
		
		// Only a request without a cached user is shown the login form.
		if(isNewSession && "GET".equals(he.getRequestMethod())) {
		
			LOG.debug("Received query string:" + he.getRequestURI().getQuery());
			Map<String, Object> parameters = new HashMap<String, Object>();
			parseQuery(he.getRequestURI().getQuery(), parameters);

			if (parameters.containsKey("SAMLRequest")) {
				samlRequest = (String) parameters.get("SAMLRequest");
				LOG.trace("SAMLRequest param: " + samlRequest);

				// replace "+" with URL-safe value, which is allowed for Base64
				samlRequest = URLDecoder
						.decode(samlRequest.replace("+", "%2B"), "UTF-8")
						.replace("%2B", "+");
				// Plus signs survive decoding because they were escaped first: ab+c%3D becomes
				// ab%2Bc%3D, then decodes to ab+c=, where a bare + would have become a space.
				LOG.trace("URL Decoded SAMLRequest: " + samlRequest);

				// A request that fails to inflate gets 500 with no body, before the login page is
				// built.
				try {
					samlRequest = LocalIdPUtil
							.base64DecodeAndInflate(samlRequest);
				} catch (IOException ioe) {
					LOG.error(ioe);
					he.sendResponseHeaders(500, -1);
					he.getResponseBody().close();
					return;
				}
			}

			// Loaded from the classpath on every request.
			InputStream is = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream("login.htm");
			if (is == null)
				throw new FileNotFoundException("Cannot load login form.");
			// The \A delimiter makes the whole stream one token; an empty resource yields the
			// empty string.
			Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
			String loginPage = s.hasNext() ? s.next() : "";
			s.close();

			// The inflated XML goes back in MIME Base64 so the form's POST returns it in the shape
			// parseEncodedAuthRequest reads; with no SAMLRequest in the query the placeholder is
			// empty and the later POST ends in 400.
			loginPage = loginPage.replace("${select_option}", getFormattedUsersList())
					.replace(
							"${SAMLRequest}",
							Base64.getMimeEncoder().encodeToString(
									samlRequest.getBytes("UTF-8")));
			loginPage = loginPage.replace("${default_user}", getDefaultUserName())
					.replace("${default_user_id}", getDefaultUserUID());
			
			LOG.trace(loginPage);
			rsp = loginPage.getBytes("utf-8");
		} else if(isNewSession && !"POST".equals(he.getRequestMethod())){
			he.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
			he.getResponseBody().close();
			return;
		} else {
			// account is known by session either "default name" or name that user picked in the drop down list
			AuthnRequest authnRequest = null;
			Map<String, Object> parameters = new HashMap<String, Object>();

			// login
			if ("POST".equals(he.getRequestMethod())) {
				// Parse form data (application/x-www-form-urlencoded type).
				InputStreamReader isr = new InputStreamReader(
						he.getRequestBody(), "utf-8");
				BufferedReader br = new BufferedReader(isr);
				// A urlencoded form body is a single line, so only the first line is parsed.
				String query = br.readLine();
				parseQuery(query, parameters);

				if (LOG.isDebugEnabled()) {
					StringBuilder sb = new StringBuilder();
					for (Iterator<Map.Entry<String, Object>> iter = parameters
							.entrySet().iterator(); iter.hasNext();) {
						Map.Entry<String, Object> entry = iter.next();
						sb.append(entry.getKey());
						sb.append("=").append('"');
						sb.append(entry.getValue());
						sb.append('"');
						if (iter.hasNext()) {
							sb.append(',').append(' ');
						}
					}
					LOG.debug(sb.toString());
				}

				String suid = (String) parameters.get("suid");
				String user_name = (String) parameters.get("name");
				
				// Principals are looked up by the posted suid; an unknown or absent suid leaves
				// user null.
				Map<String, IDPUserDetails> users = GlobalConfig.getInstance().loadPrincipals();
				
				// retrive user by suid from the login form
				user = users.get(suid);
				
				// additional SAML attributes from the login form
				if(user != null && user_name != null && !user_name.equals(""))
					user = new IDPUserDetails(user.getSuid(), user_name, user.getName(), user.getBic(), user.getRoles());
				
				LOG.info("cookieValue " + cookieValue);
				LOG.info("user " + user);
				
				// Caching under the cookie value opens the 30-second window in which a GET with
				// the same cookie skips the form; a null user is not cached and leads to 400
				// below.
				if (user != null)
					sessions.put(cookieValue, user);
								
				// An absent field becomes the empty string, which fails to parse and so also leads
				// to 400.
				samlRequest = parameters.containsKey("SAMLRequest") ? (String) parameters
						.get("SAMLRequest") : "";
				// Parse failures are only logged; authnRequest stays null and the check below
				// answers 400.
				try {
					// SAMLRequest from form is already encoded and base64'ed
					authnRequest = LocalIdPUtil
							.parseEncodedAuthRequest(samlRequest);
				} catch (Exception e) {
					LOG.error("Could not parse SAMLRequest (encoded). "
							+ samlRequest, e);
				}
			} else if ("GET".equals(he.getRequestMethod())) {
				// A GET reaching here already has a cached user, so the request is taken straight
				// from the query.
				parseQuery(he.getRequestURI().getQuery(), parameters);

				if (parameters.containsKey("SAMLRequest")) {
					samlRequest = (String) parameters.get("SAMLRequest");
					LOG.trace("SAMLRequest param: " + samlRequest);

					// replace "+" with URL-safe value, which is allowed for
					// Base64
					samlRequest = URLDecoder
							.decode(samlRequest.replace("+", "%2B"), "UTF-8")
							.replace("%2B", "+");

					// Unlike the first branch, an IOException from inflating here is not caught
					// locally; it reaches the outer catch, which also answers 500.
					samlRequest = LocalIdPUtil
							.base64DecodeAndInflate(samlRequest);
					try {
						authnRequest = LocalIdPUtil
								.parseAuthRequest(samlRequest);
					} catch (Exception e) {
						LOG.error("Could not parse SAMLRequest."
								+ samlRequest, e);
					}
				}
			}

			// Both a parsed request and a user are required; a session-backed GET without
			// SAMLRequest, for example, lands here.
			if (null == authnRequest || null == user) {
				LOG.error("Missing AuthnRequest or User DN.");
				he.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
				he.getResponseBody().close();
				return;
			}

			URI issuerURI;
			String authnResponse = null;
			try {
				issuerURI = new URI("https", null, GlobalConfig.getInstance()
						.getHostname(), (he.getLocalAddress().getPort() == 443) ? -1
						: he.getLocalAddress().getPort(), "/", null, null);
				// Uses the key entry GlobalConfig loaded at startup; any failure building the
				// response answers 500.
				authnResponse = LocalIdPUtil.createAuthnResponse(authnRequest,
						issuerURI.toString(),
						LocalIdPUtil.SAMLBinding.POST, "XXX", "MV-SIPN",
						user.getSuid(), user.getName(), user.getUserName(), user.getBic(), user.getRoles(), GlobalConfig
								.getInstance().getKeyEntry());
			} catch (Exception e) {
				LOG.error(e);
				he.sendResponseHeaders(
						HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
				he.getResponseBody().close();
				return;
			}

			// The consumer URL is HTML-escaped because it lands inside the form's action
			// attribute.
			rsp = (HTML_POST_REDIRECT_TEMPLATE)
					.replace("${acs_url}",
							StringEscapeUtils.escapeHtml(authnRequest.getAssertionConsumerServiceURL()))
					.replace("${saml_response}", authnResponse).getBytes(
							"UTF-8");
		}

		// Every path reaching here has set rsp; the others returned after sending their own
		// status.
		LOG.debug("Content-length: " + rsp.length);
		he.getResponseHeaders().add("Content-Type",
				"text/html; charset=utf-8");
		he.sendResponseHeaders(HttpURLConnection.HTTP_OK, rsp.length);
		OutputStream os = he.getResponseBody();
		os.write(rsp);
		os.close();
		} catch (Throwable t) {
			LOG.error("error", t);
			he.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1);
			he.getResponseBody().close();
		}
	}

	/*
	 * List of user displayed on the login page, grouped by BIC
	 */
	private String getFormattedUsersList() throws IOException {
		// Accounts are sorted by BIC8 and readable name, then grouped by BIC; each group's list
		// keeps that sorted order while the BIC keys are sorted separately below. A principal with
		// a null BIC makes groupingBy throw.
		Map<String, IDPUserDetails> principals = sortByValue(GlobalConfig.getInstance().loadPrincipals());
		Map<String,List<IDPUserDetails>> principalsByBic = principals.values().stream().collect(Collectors.groupingBy(idpud-> idpud.getBic()));
		StringBuilder sb = new StringBuilder();
		// Each optgroup is labelled with a BIC and holds options whose value is the suid and whose
		// text is the user name.
		principalsByBic.keySet().stream().sorted().forEach(bic -> {
			sb.append("<optgroup label='").append(bic).append("'>");
			principalsByBic.get(bic).stream().forEach( idpud -> sb.append("<option value='").append(idpud.getSuid()).append("'>")
					.append(idpud.getUserName()).append("</option>"));
			sb.append("</optgroup>");
		});
		
		return sb.toString();
	}
	
	/*
	 * get default user name (Account displayed by default on the login page)
	 */
	private String getDefaultUserName() throws IOException {
		Optional<IDPUserDetails> defaultPrincipal = getDefaultPrincipal();
		return defaultPrincipal.get().getUserName();
	}

	/*
	 * get default user (Account displayed by default on the login page)
	 */
	private Optional<IDPUserDetails> getDefaultPrincipal() throws IOException {
		Map<String, IDPUserDetails> principals = sortByValue(GlobalConfig.getInstance().loadPrincipals());
		// If several accounts share the default name, findAny returns one of them.
		return principals.values().stream().filter(v -> v.getUserName().equals(DEFAULT_USER_NAME)).findAny();
	}
	
	/*
	 * get UID from default user (Account displayed by default on the login page)
	 */
	private String getDefaultUserUID() throws IOException {
		Optional<IDPUserDetails> defaultPrincipal = getDefaultPrincipal();
		return defaultPrincipal.get().getSuid();
	}

	/**
	 * Returns a new LinkedHashMap in comparator order so later iteration sees sorted accounts; the
	 * input map is not modified. When both DNs parse with a BIC8 and readable name, entries sort
	 * by BIC8 and then readable name; otherwise the raw DN strings are compared.
	 */
	public static <K, V extends Comparable<? super V>> Map<String, IDPUserDetails> sortByValue(
			Map<String, IDPUserDetails> map) {
		List<Map.Entry<String, IDPUserDetails>> list = new LinkedList<Map.Entry<String, IDPUserDetails>>(
				map.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<String, IDPUserDetails>>() {
			public int compare(Map.Entry<String, IDPUserDetails> o1,
					Map.Entry<String, IDPUserDetails> o2) {
				DN dn1, dn2;
				int cmp=0;
				try {
					dn1 = new DN(o1.getValue().getName());
					dn2 = new DN(o2.getValue().getName());
				} catch (DN.MalformedDNException mdne) {
					// Clearing both sends the pair to the raw-string comparison below.
					dn1 = dn2 = null;
					LOG.error("invalid DN:" + mdne.getMessage());
				}
				if(dn1==null || dn1.getBic8()==null || dn1.getReadableName()==null 
						|| dn2 == null || dn2.getBic8()==null || dn2.getReadableName()==null 
						){
					cmp=o1.getValue().getName().compareTo(o2.getValue().getName());
					
				} else {
					// Two accounts under one BIC8 with readable names bob and alice fall through
					// to the name comparison, so alice comes first.
					cmp=dn1.getBic8().compareTo(dn2.getBic8());
					if(cmp==0)
						cmp=dn1.getReadableName().compareTo(dn2.getReadableName());
				}
				return cmp;
			}
		});

		Map<String, IDPUserDetails> result = new LinkedHashMap<String, IDPUserDetails>();
		for (Map.Entry<String, IDPUserDetails> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

}
