/*
 * Handles a SAML sign-on request posted as a form and answers with a redirect that carries the
 * request in the query string. It reads the first line of the body, takes SAMLRequest and
 * Base64-decodes it to text. It then re-encodes the text through
 * LocalIdPUtil.deflateAndBase64Encode and URL-encodes the result. The redirect keeps the request
 * URI's scheme, user info, host and port and replaces the path with DEFAULT_PATH_AUTHN_ENGINE.
 */
package com.ellaria.sanctions.localidp.server;

import com.sun.net.httpserver.HttpExchange;
import com.ellaria.sanctions.localidp.LocalIdPUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SSOHandler extends  HttpHandler {
	private static final Logger LOG = LogManager.getLogger(SSOHandler.class);

	@Override
	public void handle(HttpExchange he) throws IOException 
	{		
		Map<String,Object> parameters = new HashMap<String,Object>();
		InputStreamReader isr = 
				new InputStreamReader(he.getRequestBody(),"utf-8");
		BufferedReader br = new BufferedReader(isr);

		// Only the first line of the body is parsed, so parameters after a line break are not
		// seen.
		String query = br.readLine();
		parseQuery(query, parameters);
		String saml_request = (String)parameters.get("SAMLRequest");
		if(null == saml_request) {
			// -1 tells the exchange that no body follows, and closing the response stream
			// completes the exchange.
			he.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1); //entity missing
	    	he.getResponseBody().close();
	        return;
		}
		
		LOG.trace("SAMLRequest=" + saml_request);
		byte[] decodedBytes = null;
		try {
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
			// Bad padding throws instead, which leaves decodedBytes null and leads to a 500.
			decodedBytes = Base64.getMimeDecoder().decode(saml_request);
		}
		catch(IllegalArgumentException iae) {
			LOG.error(iae);
		}
		
		if(decodedBytes == null) {
			LOG.error("Unable to Base64 decode SAML message");
			he.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1); //Error
			he.getResponseBody().close();
			return;
		}
		
		saml_request = new String(decodedBytes,"UTF-8");
		LOG.trace("Decoded SAMLRequest=" + saml_request);
		
		saml_request = LocalIdPUtil.deflateAndBase64Encode(saml_request);
		LOG.trace("Encoded deflated SAMLRequest: "  + saml_request);
		
		String new_query = "SAMLRequest=" + URLEncoder.encode(saml_request, "UTF-8");
		LOG.trace( "URLEncoded param: " + new_query);
		
		setResponseDefaultHeaders(he);
		 
		URI u = he.getRequestURI();
		URI r = null;
		try {
			// The new query replaces any query the original request had, and the fragment is
			// dropped.
			r = new URI(u.getScheme(), u.getUserInfo(), u.getHost(), u.getPort(), 
					GlobalConfig.DEFAULT_PATH_AUTHN_ENGINE, 
							new_query, null);
		} catch (URISyntaxException e) {			
			e.printStackTrace();
		}
		
		// r stays null only when the URI constructor rejected its parts; that case answers 500
		// instead of 302.
		if(null != r) {			
			he.getResponseHeaders().add("Location", r.toString());
			LOG.trace(r.toString());
			he.sendResponseHeaders(HttpURLConnection.HTTP_MOVED_TEMP, -1);
			he.getResponseBody().close();
		}
		else {
			he.sendResponseHeaders(HttpURLConnection.HTTP_INTERNAL_ERROR, -1); //Error
	    	he.getResponseBody().close();
		}
	}
}
