package com.ellaria.webaccess;

import static org.junit.Assert.fail;

import com.ellaria.webaccess.exception.DTKException;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.Test;

/**
 * getCertificate runs one call a reference number at a time (a JVM of its own, since
 * WebConnService keeps its first URL list). The WebConnector here accepts and never answers, so
 * the first call holds ref1 until the test ends.
 */
public class WebConnServiceLockTest {

	private static Thread call(WebConnService service) {
		Thread t = new Thread(() -> {
			try {
				service.getCertificate("s1", "code1", "ref1", "MIIB");
			} catch (DTKException e) {
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test(timeout = 60000)
	public void callerThatStopsWaitingLeavesTheHoldersLock() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) {
			WebConnService service = WebConnService.instance(
					Arrays.asList("https://localhost:" + silent.getLocalPort() + WebConnServiceTest.PATH));
			call(service);
			try (Socket holder = silent.accept()) {
				Thread waiter = call(service);
				waiter.interrupt();
				waiter.join();
				call(service);
				silent.setSoTimeout(3000);
				try (Socket second = silent.accept()) {
					fail("a second call for ref1 connected while the first one held it");
				} catch (SocketTimeoutException expected) {
				}
			}
		}
	}
}
