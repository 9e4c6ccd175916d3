/*
 * Wraps an existing HttpExchange so handlers can read the request's cookies, while each overridden
 * exchange method forwards straight to the wrapped exchange m_he. getCookies parses every Cookie
 * header once into a CookieParser kept in _cookies, and m_cookiesExtracted records that parsing
 * has happened. Status, headers and streams all live in the wrapped exchange. Writes through the
 * wrapper and through m_he therefore affect the same response.
 */
package com.ellaria.sanctions.localidp.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpPrincipal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;

public class HttpExchangeWrapper extends HttpExchange {

	HttpExchange m_he;
	/**
	 * Set at the start of the first getCookies call. After that the headers are never read again,
	 * so Cookie headers added later are ignored.
	 */
	boolean m_cookiesExtracted = false;
	private Object m_metadata;
	/**
	 * The parsed cookies.
	 */
	private CookieParser _cookies;

	public HttpExchangeWrapper(HttpExchange he) {
		m_he = he;
	}
	
	/**
	 * This method extracts the cookies from the request's Cookie headers.
	 * 
	 * @return array of Cookie instances, or null if there are none
	 */
	public Cookie[] getCookies() {
		// Cookie headers are parsed once, on the first call. Later calls return the cached result.
		if (!m_cookiesExtracted) {
			// The flag is raised before parsing, so this branch runs at most once per wrapper.
			m_cookiesExtracted = true;

			List<String> lst = m_he.getRequestHeaders().get("Cookie");
			if (null != lst) {
				// All Cookie header lines go into a single parser. When there is no such header,
				// the parser is never created and _cookies stays null.
				if (_cookies == null) {
					_cookies = new CookieParser();
				}
				for (String c : lst) {
					_cookies.addCookieField(c);
				}
			}
			// An empty parse result is reported as null, the same as a missing header, so callers
			// need only a null check.
			if(_cookies != null && _cookies.getCookies().length != 0) return _cookies.getCookies();
			return null;
		} else {
			if(_cookies != null && _cookies.getCookies().length != 0) return _cookies.getCookies();
			return null;
		}
	}

	@Override
	public void close() {
		m_he.close();		
	}

	@Override
	public Object getAttribute(String name) {
		return m_he.getAttribute(name);
	}

	@Override
	public HttpContext getHttpContext() {
		return m_he.getHttpContext();
	}

	@Override
	public InetSocketAddress getLocalAddress() {
		return m_he.getLocalAddress();
	}

	@Override
	public HttpPrincipal getPrincipal() {
		return m_he.getPrincipal();
	}

	@Override
	public String getProtocol() {
		return m_he.getProtocol();
	}

	@Override
	public InetSocketAddress getRemoteAddress() {
		return m_he.getRemoteAddress();
	}

	@Override
	public InputStream getRequestBody() {
		return m_he.getRequestBody();
	}

	@Override
	public Headers getRequestHeaders() {
		return m_he.getRequestHeaders();
	}

	@Override
	public String getRequestMethod() {
		return m_he.getRequestMethod();
	}

	@Override
	public URI getRequestURI() {
		return m_he.getRequestURI();
	}

	@Override
	public OutputStream getResponseBody() {
		return m_he.getResponseBody();
	}

	@Override
	public int getResponseCode() {
		return m_he.getResponseCode();
	}

	@Override
	public Headers getResponseHeaders() {
		return m_he.getResponseHeaders();
	}

	/**
	 * responseLength follows the HttpExchange rules: -1 means no body, and 0 means chunked output
	 * of any length.
	 */
	@Override
	public void sendResponseHeaders(int responseCode, long responseLength)
			throws IOException {
		m_he.sendResponseHeaders(responseCode, responseLength);
		
	}

	@Override
	public void setAttribute(String name, Object value) {		
		m_he.setAttribute(name, value);
	}

	@Override
	public void setStreams(InputStream in, OutputStream out) {
		m_he.setStreams(in, out);
	}
}
