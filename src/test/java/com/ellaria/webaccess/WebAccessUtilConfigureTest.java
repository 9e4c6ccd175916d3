/*
 * Fills a WebAccessUtilConfig and constructs WebAccessUtil from it, then checks that the
 * constructor copied the values into WebAccessUtil's static fields. It also checks that the
 * background expiry drops a stale request id from the SAMLIdMap singleton but keeps a recent one.
 * The @After stops the IdpSAMLIdRefreshBean singleton, so its timer does not run on into other
 * tests.
 */
package com.ellaria.webaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ellaria.TestIdP;
import com.ellaria.timer.IdpSAMLIdRefreshBean;

import java.time.Instant;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Issue 5, job 1: WebAccessUtil takes its config into the shared settings and starts the id expiry. */
public class WebAccessUtilConfigureTest {

	private static final String WC1 = "https://wc-1.example:49171/cda-cgi/clientcgi";
	private static final String WC2 = "https://wc-2.example:49171/cda-cgi/clientcgi";

	@After
	public void endTimer() {
		IdpSAMLIdRefreshBean.getInstance().end();
	}

	@Test
	public void setsSharedSettingsAndDropsExpiredRequestIds() throws Exception {
		WebAccessUtilConfig config = new WebAccessUtilConfig("unused");
		config.setCrlRefreshIntervalMins(7);
		config.setSwiftCrlUrl("https://crl.example/clients/getCRL");
		config.setWebConnectorUrl1(WC1);
		config.setWebConnectorUrl2(WC2);
		config.setSamlIdExpiryInterval(10);
		long now = Instant.now().getEpochSecond();
		// The offsets are in seconds, so the ids are 11 and 9 minutes old, one minute either side
		// of the expiry of 10 set above.
		TestIdP.register("_expired", now - 11 * 60);
		TestIdP.register("_fresh", now - 9 * 60);

		new WebAccessUtil(config);

		assertEquals(7, WebAccessUtil.crlRefreshInterval);
		assertEquals("https://crl.example/clients/getCRL", WebAccessUtil.swiftCrlUrl);
		assertEquals(Arrays.asList(WC1, WC2), WebAccessUtil.webconnurls);
		assertEquals(10, WebAccessUtil.samlIdExpiry);
		SAMLIdMap ids = SAMLIdMap.getInstance();
		// Removal happens on the timer thread, so this polls up to 250 times at 20 ms, about five
		// seconds, and stops as soon as the expired id is gone.
		for (int i = 0; i < 250 && ids.getSAMLId("_expired") != null; i++) {
			Thread.sleep(20);
		}
		assertNull("expired id kept", ids.getSAMLId("_expired"));
		assertNotNull("fresh id dropped", ids.getSAMLId("_fresh"));
	}
}
