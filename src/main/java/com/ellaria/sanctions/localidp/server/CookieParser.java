package com.ellaria.sanctions.localidp.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the cookies of the Cookie header lines it is given, e.g. "a=1; b=2".
 */
public class CookieParser {

	private final List<Cookie> m_cookies = new ArrayList<Cookie>();

	public void addCookieField(String field) {
		for (String pair : field.split(";")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			String value = pair.substring(eq + 1).trim();
			// A quoted value is kept without its quotes.
			if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			m_cookies.add(new Cookie(pair.substring(0, eq).trim(), value));
		}
	}

	public Cookie[] getCookies() {
		return m_cookies.toArray(new Cookie[0]);
	}
}
