package com.ellaria.webaccess;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellaria.webaccess.exception.DTKException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

/**
 * getCertificate with no WebConnector to reach (a JVM of its own, since WebConnService keeps its
 * first URL list): the first URL's port is closed, the second one's server hangs up at once, and
 * the error of the last one tried is thrown.
 */
public class WebConnServiceUnreachableTest {

	@Test
	public void everyUrlUnreachableThrowsTheLastTransportError() throws Exception {
		try (ServerSocket hangsUp = new ServerSocket(0)) {
			Thread t = new Thread(() -> {
				while (true) {
					try (Socket s = hangsUp.accept()) {
					} catch (IOException e) {
						return;
					}
				}
			});
			t.setDaemon(true);
			t.start();
			WebConnService service = WebConnService.instance(Arrays.asList(
					WebAccessFixtures.closedPortUrl(WebConnServiceTest.PATH),
					"https://localhost:" + hangsUp.getLocalPort() + WebConnServiceTest.PATH));
			try {
				service.getCertificate("s1", "code1", "ref1", "MIIB");
				fail("no error");
			} catch (DTKException e) {
				String m = e.getMessage();
				assertTrue(m, m.startsWith("PDIPTL949: WebConnService: IOException: "));
				assertTrue(m, !m.contains("ConnectException"));
			}
		}
	}
}
