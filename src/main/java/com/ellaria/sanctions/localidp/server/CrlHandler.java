/*
 * Serves the CRL stored on the classpath as swiftca.crl.pem, reading it afresh and sending it
 * whole with status 200 on every request.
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

public class CrlHandler extends HttpHandler {

	private static final Logger LOG = LogManager.getLogger(CrlHandler.class);
	
	@Override
	public void handle(HttpExchange he) throws IOException {
		InputStream is = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream("swiftca.crl.pem");
	
		// A missing resource throws before any response header is sent.
		if (is == null)
			throw new FileNotFoundException("Cannot load swiftca.crl.pem");
		
		// The \A delimiter reads the whole resource as one token; an empty file gives an empty 200
		// body.
		Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
		String crl = s.hasNext() ? s.next() : "";
		s.close();
		byte[] rsp = crl.getBytes("UTF-8");

		LOG.debug("Content-length: " + rsp.length);
		he.getResponseHeaders().add("Content-Type",
				"text/html; charset=utf-8");
		he.sendResponseHeaders(HttpURLConnection.HTTP_OK, rsp.length);
		OutputStream os = he.getResponseBody();
		os.write(rsp);
		os.close();
	}

}
