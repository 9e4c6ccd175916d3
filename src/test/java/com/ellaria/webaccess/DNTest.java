/*
 * Parses distinguished names. Case and the spaces around parts do not count for equals and
 * hashCode. The test also reads the bic node, a readable name and sub-DNs taken from either end,
 * and a node with two '=' signs is rejected.
 */
package com.ellaria.webaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Issue 5, job 6: reading distinguished names with DN. */
public class DNTest {

	@Test
	public void readsPartsOfDN() {
		// Upper case and the spaces before a comma or at the end are dropped, so this DN equals
		// the all-lower-case form.
		DN dn = new DN("CN=Demo-User-1 , O=BankBEBB,o=swift ");
		assertEquals(new DN("cn=demo-user-1,o=bankbebb,o=swift"), dn);
		assertEquals(new DN("cn=demo-user-1,o=bankbebb,o=swift").hashCode(), dn.hashCode());
		// For cn=…,o=bankbebb,o=swift the o node before the last one is returned; a DN with only
		// o=swift has no such node and gives null.
		assertEquals("bankbebb", dn.getBic8());
		assertEquals("demo-user-1", dn.getReadableName());
		// When the cn value starts with '%', the readable name is the o value followed by the cn
		// in brackets.
		assertEquals("bank (%eq)", new DN("cn=%eq,o=bank,o=swift").getReadableName());
		// The sub-DN keeps the last n nodes from the right or the first n from the left; asking
		// for 4 of 3 nodes gives null.
		assertEquals("o=bankbebb,o=swift", dn.getSubDNFromRight(2).toString());
		assertEquals("cn=demo-user-1,o=bankbebb", dn.getSubDNFromLeft(2).toString());
		assertNull(dn.getSubDNFromRight(4));
		assertNull(new DN("o=swift").getBic8());
	}

	@Test
	public void refusesNodeWithTwoEquals() {
		try {
			// A node with two '=' signs throws MalformedDNException from the constructor.
			new DN("cn=a=b,o=swift");
			fail("DN accepted");
		} catch (DN.MalformedDNException expected) {
		}
	}
}
