/*
 * Serves the classpath resource swiftca.crt as the whole response body with status 200, reading it
 * again on every request.
 */
package com.ellaria.sanctions.localidp.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Scanner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WebConnectorHandler extends HttpHandler {

	private static final Logger LOG = LogManager.getLogger(WebConnectorHandler.class);

	
	@Override
	public void handle(HttpExchange he) throws IOException {
		
		InputStream is = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream("swiftca.crt");
		
		if (is == null) {
		    // Thrown before any response headers are sent, so this handler sets no status in that
		    // case.
		    throw new FileNotFoundException("Cannot load swiftca.crt");
		}
		
		// The \A delimiter matches only at the start of input, so next() returns the entire
		// resource; an empty resource yields an empty string.
		Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
		String swiftca = s.hasNext() ? s.next() : "";
		s.close();
		byte[] rsp = swiftca.getBytes("UTF-8");
		LOG.debug("Content-length: " + swiftca.length());
		he.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
		// The length is the UTF-8 byte count, which can differ from the character count logged
		// above. For an empty resource it is 0, which the exchange treats as chunked output, and
		// no bytes are written.
		he.sendResponseHeaders(HttpURLConnection.HTTP_OK, rsp.length);
		OutputStream os = he.getResponseBody();
		os.write(rsp);
		os.close();
	}
}
