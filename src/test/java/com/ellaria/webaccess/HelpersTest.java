/*
 * Checks the encoding helpers one by one: the Base64 round trip, raw deflate, reversing a DN,
 * random ids, XML indenting, the resource path of the deployed application and the platform check.
 * Each test calls its helper directly on a fixed input. The resource-path test builds a small
 * application folder so that Util is loaded from outside the test classpath.
 */
package com.ellaria.webaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Base64;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Issue 5, job 6: the encoding helpers of IdpHelper, Util and Platform. */
public class HelpersTest {

	private static final String REQUEST = "<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
			+ " ID=\"_0123456789abcdef\" Version=\"2.0\" AssertionConsumerServiceURL=\"https://sp.example/sso/acs\"/>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final IdpHelper helper = new IdpHelper();

	@Test
	public void base64RoundTrip() throws Exception {
		// The request is doubled to give a longer input for the round trip.
		assertEquals(REQUEST + REQUEST, helper.base64Decode(helper.base64Encode(REQUEST + REQUEST)));
	}

	@Test
	public void zipBase64EncodeIsRawDeflate() throws Exception {
		byte[] deflated = Base64.getDecoder().decode(helper.zipBase64Encode(REQUEST));
		// Inflater(true) reads deflate data with no zlib header or checksum, so the equality
		// proves zipBase64Encode writes raw DEFLATE.
		try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(deflated), new Inflater(true))) {
			assertEquals(REQUEST, new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void reversesSubjectDN() {
		// The order of the comma-separated parts is reversed; the text inside each part is kept as
		// is.
		assertEquals("o=c,o=b,cn=a", helper.getReverseSubjectDN("cn=a,o=b,o=c"));
	}

	@Test
	public void randomIdIsUnderscoreAndHex() {
		// A length of 33 gives an underscore followed by 32 lower-case hex digits; a second call
		// must give a different id.
		String id = Util.getRandomId(33);
		assertTrue(id, id.matches("_[0-9a-f]{32}"));
		assertNotEquals(id, Util.getRandomId(33));
	}

	@Test
	public void beautifyIndentsNestedElements() {
		// Each level is indented by four spaces, text sits on its own line, the empty element
		// stays as <c/>, and the output ends with a newline.
		assertEquals("<a>\n    <b>\n        x\n    </b>\n    <c/>\n</a>\n", Util.beautify("<a><b>x</b><c/></a>"));
	}

	@Test
	public void resourcePathIsFolderAboveWebInf() throws Exception {
		// Builds app/WEB-INF/lib/x.jar and app/WEB-INF/classes, and puts in both copies of Util
		// and its nested classes Util$1 and Util$XmlState.
		File app = folder.newFolder("app");
		File jar = new File(app, "WEB-INF/lib/x.jar");
		File classes = new File(app, "WEB-INF/classes");
		assertTrue(jar.getParentFile().mkdirs() && new File(classes, "com/ellaria/webaccess").mkdirs());
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (String name : new String[] { "Util", "Util$1", "Util$XmlState" }) {
				out.putNextEntry(new JarEntry("com/ellaria/webaccess/" + name + ".class"));
				try (InputStream in = Util.class.getResourceAsStream(name + ".class")) {
					byte[] bytes = in.readAllBytes();
					out.write(bytes);
					Files.write(new File(classes, "com/ellaria/webaccess/" + name + ".class").toPath(), bytes);
				}
			}
		}
		// loaded from the jar, and from the class folder of an unpacked application
		for (File root : new File[] { jar, classes }) {
			// With no parent loader besides the bootstrap one, Util is defined from the jar or the
			// folder, not from the test classpath, so its own location drives the result.
			try (URLClassLoader loader = new URLClassLoader(new URL[] { root.toURI().toURL() }, null)) {
				Object path = loader.loadClass(Util.class.getName()).getMethod("getResourcePath", String.class)
						.invoke(null, "conf/sp.properties");
				// Both layouts must resolve to the app folder joined with the relative path by
				// '/'; the name of the jar or folder serves as the failure message.
				assertEquals(root.getName(), app.getAbsolutePath() + "/conf/sp.properties", path);
			}
		}
	}

	@Test
	public void platformIsLinux() {
		// On any other OS the assumption skips the test instead of failing it.
		assumeTrue(System.getProperty("os.name").toLowerCase().startsWith("linux"));
		assertEquals(Platform.LINUX, Platform.get());
	}
}
