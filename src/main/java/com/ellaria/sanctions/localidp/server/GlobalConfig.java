/*
 * Holds process-wide settings for the local identity provider in one lazily created instance: the
 * user file path, the private key entry, and the hostname and port. The constructor runs init,
 * which picks the user file, and loadPrincipals later reads user entries from that file into a
 * map. The key entry is loaded on demand, either from the keystore resource on the classpath or
 * from a keystore the caller names. Its getter and setters are synchronized, so readers see the
 * latest assignment.
 */
package com.ellaria.sanctions.localidp.server;

import com.ellaria.sanctions.localidp.IDPUserDetails;
import com.ellaria.sanctions.localidp.LocalIdPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * This class stores and retrieves general configuration data stored in local file system,
 * and in code, as appropriate.
 */

public class GlobalConfig {
	
	private static final Logger LOG = LogManager.getLogger(GlobalConfig.class);

	public static final String DEFAULT_PATH_AUTHN_ENGINE = "/idp/AuthnEngine";
	public static final String DEFAULT_PATH_SSO = "/idp/profile/SAML2/POST/SSO";
	public static final String WEB_CONNECTOR_PATH = "/cda-cgi/clientcgi";
	public static final int WEB_CONNECTOR_PORT = 49171;
	public static final String CRL_PATH = "/clients/getCRL";
	public static final int CRL_PORT = 443;

	// Private class for lazy singleton initialization
	private static class InstanceHolder {
		/**
		 * Created when InstanceHolder is first touched, which happens only in getInstance; JVM
		 * class initialization makes that creation run once even when the first calls are
		 * concurrent.
		 */
		private static final GlobalConfig instance = new GlobalConfig();
	}

	private static final String DEFAULT_USER_FILE = "user.properties";
	private static final String SYSPROP_USER_FILE = "localidp.userFile";
	
	private static final String DEFAULT_KEYSTORE_NAME = "swiftidp.3.jks";
	
	/**
	 * Used both as the store password and as the entry password for the default alias, so the
	 * keystore resource must accept it for both.
	 */
	static final String DEFAULT_KEYSTORE_PASS = "KEYSTORE_PASSWORD";
	static final String DEFAULT_KEYSTORE_ALIAS = "swiftidp";
	static final String SSL_LISTENER_KEYSTORE_ALIAS = "sutomcat";
	
	private String userFile = null;
	private String pathAuthnEngine = DEFAULT_PATH_AUTHN_ENGINE;
	private String pathSSO = DEFAULT_PATH_SSO;
	private KeyStore.PrivateKeyEntry privateKey = null;
	private String m_keystore = null;
	private String m_storePass = null;
	private String m_certAlias = null;

	private String m_idpHostname = "auth-host.example";
	private int m_idpPort = 443;

	public static GlobalConfig getInstance() {
	    return InstanceHolder.instance;
	  }

	private GlobalConfig() {
		init();
	}
	
	/**
	 * Public, so callers can rerun it after setting localidp.userFile; it overwrites any earlier
	 * setUserFile value. Example: with the property unset and user.home set to /home/ops on Unix,
	 * the path becomes /home/ops/user.properties.
	 */
	public void init() {
		
		setUserFile(null != System.getProperty(SYSPROP_USER_FILE)?
				System.getProperty(SYSPROP_USER_FILE):
					System.getProperty("user.home") + File.separator + DEFAULT_USER_FILE);
	}

	public synchronized KeyStore.PrivateKeyEntry getKeyEntry() {
		return privateKey;
	}

	/**
	 * Returns a newly loaded keystore on each call and leaves privateKey alone. It returns null,
	 * with the error logged, when the context class loader has no such resource or loading fails.
	 */
	public KeyStore getDefaultKeyStore() {

		InputStream is = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream(DEFAULT_KEYSTORE_NAME);

		if (is != null) {
			try (is) {
				KeyStore ks = KeyStore.getInstance("JKS");
				ks.load(is, DEFAULT_KEYSTORE_PASS.toCharArray());
				return ks;
			}
			catch (Exception e) {
				LOG.error("Error retrieving default KeyEntry.", e);
				return null;
			}
		}
		return null;
	}
	
	/**
	 * If the resource is absent or the load, lookup or cast fails, privateKey keeps its previous
	 * value and that value is returned. If the alias is missing, getEntry yields null and
	 * privateKey is cleared.
	 */
	public synchronized KeyStore.PrivateKeyEntry setDefaultKeyEntry() {
		InputStream is = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream(DEFAULT_KEYSTORE_NAME);

		if (is != null) {
			try (is) {
				KeyStore ks = KeyStore.getInstance("JKS");
				ks.load(is, DEFAULT_KEYSTORE_PASS.toCharArray());
				privateKey = (KeyStore.PrivateKeyEntry)ks.getEntry(DEFAULT_KEYSTORE_ALIAS, new KeyStore.PasswordProtection(DEFAULT_KEYSTORE_PASS.toCharArray()));
			}
			catch (Exception e) {
				LOG.error("Error retrieving default KeyEntry.", e);
			}
		}
		return privateKey;
	}
	
	/**
	 * Replaces privateKey with whatever LocalIdPUtil.getKeyEntry returns, including null, with no
	 * fallback to the default keystore.
	 */
	public synchronized KeyStore.PrivateKeyEntry setKeyEntry(String jks, String alias, String jks_pass) {
		privateKey = LocalIdPUtil.getKeyEntry(jks, alias, jks_pass);
		return privateKey;
	}
	
	/*
	 * Returns a Map of IDPUserDetails instances obtained from the configured user file
	 */
	public Map<String, IDPUserDetails> loadPrincipals() throws IOException { 
		// Reads the path through the singleton rather than this; these are the same object because
		// the constructor is private.
		return loadPrincipals(GlobalConfig.getInstance().getUserFile());
	}
	
	/*
	 * Returns a Map of IDPUserDetails instances obtained from fname
	 * @param fname the file to retrieve principals from (e.g. user.properties)
	 * @return the principals keyed by SUID
	 * @throws IOException
	 */
	public Map<String, IDPUserDetails> loadPrincipals(String fname) throws IOException { 
		FileInputStream fis = null;
		IDPUserDetails p = null;
		Map<String,IDPUserDetails> principals = new HashMap<String,IDPUserDetails>();
		
		LOG.debug("loading principals from " + fname);
		
		try {
			Properties props = new Properties();
			fis = new FileInputStream(fname);
			LOG.debug("file size : " + fis.available());
			props.load(fis);
			
			// Indices are read from 0 upward, and loading stops at the first missing suid, so a
			// gap ends the scan. With user.0 and user.2 defined, only user.0 is loaded. Missing
			// name, dn or bic values are passed on as null.
			for(int i=0; ; i++) {
				String suid = props.getProperty(String.format("user.%d.suid", i));
				if(null == suid) break;
				String name = props.getProperty(String.format("user.%d.name", i));
				String dn = props.getProperty(String.format("user.%d.dn", i));
				String bic = props.getProperty(String.format("user.%d.bic", i));
				// Roles are split on commas without trimming, so "a, b" yields "a" and " b". A user
				// without roles gets none.
				String roleList = props.getProperty(String.format("user.%d.roles", i));
				List<String> roles = roleList == null ? new ArrayList<String>() : Arrays.asList(roleList.split(","));

				p = new IDPUserDetails(suid, name, dn, bic, roles);
				
				// Keyed by getSuid(), so a later index with the same key replaces the earlier
				// entry.
				principals.put(p.getSuid(), p);
			}
			
			LOG.debug(fname + " reloaded.");
		}
		catch(IOException ex) {
			LOG.error("Exception caught while loading properties:" + ex.toString());
			throw ex;
		}
		finally {
			try {
				if(fis != null) fis.close();
			}
			catch(IOException ex) {
				LOG.error("Exception caught while loading properties:" + ex.toString());
			}
		}
		
		return principals;
	}
	public String getUserFile() {
		return this.userFile;
	}
	public synchronized void setUserFile(String userFile){
		this.userFile = userFile;
	}
	/**
	 * Hostname and port are unsynchronized fields that keep their defaults of auth-host.example
	 * and 443 until set.
	 */
	public String getHostname() {
		return m_idpHostname;
	}
	public void setHostname(String hostname) {
		m_idpHostname = hostname;
	}
	public int getPort() {
		return m_idpPort;
	}
	public void setPort(int port) {
		m_idpPort = port;
	}
}
