package com.ellaria.sanctions.localidp.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base of the IdP's handlers: reads form and query parameters, and sets the headers that the
 * IdP's answers share.
 */
public abstract class HttpHandler implements com.sun.net.httpserver.HttpHandler {

	/**
	 * Decodes a form body or query string (null gives nothing) into parameters. A key given once
	 * maps to its String value, a key given more than once to the List of its values.
	 */
	@SuppressWarnings("unchecked")
	public void parseQuery(String query, Map<String, Object> parameters) {
		if (query == null)
			return;
		for (String pair : query.split("&")) {
			String[] param = pair.split("=", 2);
			String key = URLDecoder.decode(param[0], StandardCharsets.UTF_8);
			String value = param.length > 1 ? URLDecoder.decode(param[1], StandardCharsets.UTF_8) : "";
			Object known = parameters.get(key);
			if (known instanceof List) {
				((List<String>) known).add(value);
			} else if (known != null) {
				List<String> values = new ArrayList<String>();
				values.add((String) known);
				values.add(value);
				parameters.put(key, values);
			} else {
				parameters.put(key, value);
			}
		}
	}

	/**
	 * The IdP's answers carry a request of their own, so none may be cached.
	 */
	public void setResponseDefaultHeaders(HttpExchange he) {
		Headers headers = he.getResponseHeaders();
		headers.set("Cache-Control", "no-cache, no-store");
		headers.set("Pragma", "no-cache");
	}
}
