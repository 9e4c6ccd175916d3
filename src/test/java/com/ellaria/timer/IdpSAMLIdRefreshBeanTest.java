/*
 * Puts three ids into the SAMLIdMap singleton: one whose info has an empty timestamp, one with no
 * info at all, and one registered now through TestIdP. It then runs the refresh bean's timer once
 * and checks that only the fresh id is kept.
 */
package com.ellaria.timer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ellaria.TestIdP;
import com.ellaria.webaccess.SAMLIdMap;
import com.ellaria.webaccess.ServerConsts;
import com.ellaria.webaccess.WebAccessUtil;

import java.time.Instant;
import java.util.HashMap;

import org.junit.Test;

/** The sweep of IdpSAMLIdRefreshBean on ids that carry no usable creation time. */
public class IdpSAMLIdRefreshBeanTest {

	@Test
	public void dropsIdsWithoutInfoOrTimestamp() {
		// The expiry is a static field, so this value stays set for any later test in the same
		// JVM.
		WebAccessUtil.samlIdExpiry = 10;
		SAMLIdMap ids = SAMLIdMap.getInstance();
		HashMap<String, String> emptyTimestamp = new HashMap<String, String>();
		emptyTimestamp.put(ServerConsts.SAML_TimeStamp, "");
		ids.createSAMLId("_empty", emptyTimestamp);
		ids.createSAMLId("_noinfo", null);
		TestIdP.register("_fresh", Instant.now().getEpochSecond());

		// The bean is reached through its singleton, and a false return is read as a completed
		// run.
		assertFalse("run failed", ((IdpSAMLIdRefreshBean) IdpSAMLIdRefreshBean.getInstance()).processTimer(null));

		assertNull(ids.getSAMLId("_empty"));
		// containsKey is used so the test proves the entry is gone, not just kept with null info.
		assertFalse(ids.getSAMLIdMap().containsKey("_noinfo"));
		assertNotNull(ids.getSAMLId("_fresh"));
	}
}
