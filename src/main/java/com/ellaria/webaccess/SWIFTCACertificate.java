package com.ellaria.webaccess;

import com.ellaria.webaccess.exception.DTKException;
import com.ellaria.webaccess.exception.InitException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * SWIFTCACertificate.java
 * 
 * SWIFTCACertificate provides a method for obtaining and validating the CA
 * certificate used by WebConn.Connector or Nested AHA at the configured target
 * destination. The certificate is obtained from a VAN webservice and written to
 * file. It's checked for expiry when it is loaded.
 * 
 */
public class SWIFTCACertificate implements X509TrustManager, HostnameVerifier {

	private static volatile SWIFTCACertificate sInstance = null;
	private Logger mLogger = Logger.getLogger(getClass());
	private X509Certificate mCACertificate = null;
	// SI ONLY
	private static X509Certificate SI_SWIFTCACertificate = null;

	/**
	 * This is the factory method that returns singleton instance of the
	 * {@link SWIFTCACertificate} object.
	 * <p>
	 * All access to the SWIFTCACertificate should go through the static method
	 * {@link SWIFTCACertificate#getInstance(String)}
	 * </p>
	 * 
	 * @param certFilePath
	 * @return instance of the singleton SWIFTCACertificate object
	 * @throws DTKException
	 * @see SWIFTCACertificate#getInstance(String)
	 * 
	 */
	public static synchronized SWIFTCACertificate getInstance(String certFilePath)
	 throws DTKException {
		if (sInstance == null) {
			sInstance = new SWIFTCACertificate(certFilePath);
		}
		return sInstance;
	}

	/**
	 * This method is a utility to read a local copy of the SI CA Certificate
	 * 
	 * @return SI Swift CA Certificate
	 */
	public static X509Certificate getSISwiftCACertificate() {

		if (SI_SWIFTCACertificate == null) {
			try {
				InputStream inStream = new ByteArrayInputStream(ServerConsts.DATA_CERT_SWIFT_CA_TEST_SI_ONLY);
				CertificateFactory cf = 
						CertificateFactory.getInstance(Platform.get() == Platform.AIX? "X509": "X.509");
				SI_SWIFTCACertificate = (X509Certificate) cf.generateCertificate(inStream);

			} catch (Exception e) {
				return null;
			}

		}

		return SI_SWIFTCACertificate;
	}

	private SWIFTCACertificate(String certfilepath) throws DTKException {
		refreshCACertificate(certfilepath);
	}

	/**
	 * This method managed the workflow for obtaining the SWIFT certificate from
	 * a VAN webservice. It employs the certtificate utility classes below to
	 * support secure comms over WebConn.Connector's HTTPS interface.
	 * 
	 * @param certfile
	 * @exception DTKException
	 */
	private void refreshCACertificate(String certfile) throws DTKException {

		String webConnURLString = "";
		InputStream is;
		BufferedReader ina;
		String inputLine;
		String allLines;
		String certPEMString = null;
		if (certfile != null) {
			if (!certfile.endsWith(File.separator)) {
				certfile = certfile + File.separator;
			}
			certfile = certfile + "CACertificate.pem";
		} else {
			mLogger.error(": SWIFTCACertificate: "
					+ "Can't get directory path of the CA certificate to download");
		}
		// Iterate through the list of configured WebConnURLs.
		//
		URL webConnURL = null;
		InitException err = null;
		while ((webConnURL = WebConnService.instance(WebAccessUtil.webconnurls)
				.getNextWebConn(webConnURL)) != null) {
			webConnURLString = webConnURL.toString();
			try {
				URL wcu = new URL(webConnURL.toString() + "?action=caCertPem");
				HttpsURLConnection webConnConnection = (HttpsURLConnection) wcu
						.openConnection();
				mLogger.debug(": SWIFTCACertificate: " + "webConnConnection = " + webConnConnection);
				// The WebConn.Connector https interface is accessed with this
				// object as trust manager and hostname verifier.
				//
				SSLContext SSL_CONTEXT = SSLContext.getInstance("SSL");
				SSL_CONTEXT.init(null, new TrustManager[] { this }, null);
				webConnConnection.setSSLSocketFactory(SSL_CONTEXT.getSocketFactory());
				webConnConnection.setHostnameVerifier(this);
				webConnConnection.setDoOutput(false);
				webConnConnection.setRequestMethod("GET");
				mLogger.debug(": SWIFTCACertificate: " + "calling connect");
				webConnConnection.connect();
				mLogger.trace(": SWIFTCACertificate: " + "exit connect");
				is = webConnConnection.getInputStream();
				if (is == null) {
					mLogger.error(": SWIFTCACertificate: "
					 + "Null input stream from WebConn.");
					err = new DTKException("PDIPTL751",
							"Null input stream from WebConn.");
				} else {
					mLogger.debug(": SWIFTCACertificate: "
					 + "WebConn response received.");
					ina = new BufferedReader(new InputStreamReader(is));
					mLogger.debug(": SWIFTCACertificate: " + "Got buffer reader.");
					allLines = "";
					while ((inputLine = ina.readLine()) != null) {
						allLines += inputLine + "\n";
					}
					ina.close();
					mLogger.debug(": SWIFTCACertificate: " + "Response closed.");
					String wcError = getErrorFromWebConnCA(allLines);
					if (wcError == null) {
						mLogger.trace(": SWIFTCACertificate: " + "No errors.");
						certPEMString = extractCertStrFromWebConnCA(allLines);
						if (certPEMString != null) {
							mLogger.info(": SWIFTCACertificate: " + "CA cert PEM string "
							 + certPEMString);
							try {
								if (certfile != null) {
									try (FileOutputStream caFile = new FileOutputStream(
											certfile, false)) {
										caFile.write(certPEMString.getBytes());
									}
									break;
								} else {
									mLogger
											.error(": SWIFTCACertificate: "
											 + "Can't write CA certificate to file.");
									break;
								}
							} catch (Exception e) {
								mLogger.error(": SWIFTCACertificate: "
										+ "Can't write CA certificate to file " + certfile);
								break;
							}
						} else {
							mLogger.error(": SWIFTCACertificate: " + "Invalid WebConn service at URL "
							 + webConnURLString);
							err = new DTKException("PDIPTL754",
									"Invalid WebConn service at URL " + webConnURLString);
						}
					} else {
						mLogger.error(": SWIFTCACertificate: " + "Error in WebConn response "
								+ wcError + ", URL = " + webConnURLString);
						err = new DTKException("PDIPTL757", "Error in WebConn response "
								+ wcError + ", URL = " + webConnURLString);
					}
				}
			} catch (Exception e) {
				mLogger.error(": SWIFTCACertificate: " + "Internal Exception: " + e.getMessage());
				new DTKException("PDIPTL759", "Internal Exception: " + e.getMessage(),
						null, e);
				certPEMString = null;
			}
			if (err != null) {
				err = null;
			}
		}

		// If we fail to connect or get a valid certificate from webserivce, we
		// must read an earlier certificate.
		//
		if (certPEMString == null && certfile != null) {
			try (FileInputStream fil = new FileInputStream(certfile)) {
				byte[] buf = new byte[fil.available()];
				fil.read(buf);
				certPEMString = new String(buf);
			} catch (Exception e) {
				certPEMString = null;
			}
		}

		// We have a certificate in a string via webservice or file.
		// We now need to perform validation checks on the contents.
		//
		if (certPEMString != null) {
			try {
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				InputStream bis = new ByteArrayInputStream(Base64.getMimeDecoder()
						.decode(certPEMString));
				this.mCACertificate = (X509Certificate) cf.generateCertificate(bis);
				mCACertificate.checkValidity();
			} catch (Exception e) {
				mLogger.error(": SWIFTCACertificate: " + "Exception " + e);
				mCACertificate = null;
				new DTKException("PDIPTL759", "Internal Exception: " + e.getMessage(), null, e);
			}
		}

		if (mCACertificate == null) {
			mLogger.error(": SWIFTCACertificate: " + "Can't get CA certificate. WebConn URL = "
					+ webConnURLString);
			throw new DTKException("PDIPTL769",
					"Can't get CA certificate. WebConn URL = " + webConnURLString);
		}

	};

	/**
	 * Returns the SWIFT CA certificate held by the singleton instance.
	 * 
	 * @param path
	 * @return X509Certificate
	 * @throws DTKException
	 * 
	 */
	public static X509Certificate getSwiftCACertificate(String path)
	 throws DTKException 	{
		return getInstance(path).mCACertificate;
	}

	/**
	 * Extracts from the WebConn reply the certificate data between the tags
	 * that delimit the certificate.
	 * 
	 * @param reply
	 * @return String
	 */
	private String extractCertStrFromWebConnCA(String reply) {
		String ret;
		final String startHdr = "-----BEGIN CERTIFICATE-----";
		final String endHdr = "-----END CERTIFICATE-----";
		try {
			int idx = reply.indexOf(startHdr);
			if (idx < 0) {
				mLogger.error(": extractCertStrFromWebConnCA: "
						+ "Can't find certificate in WebConn return");
				return null;
			}
			idx += startHdr.length();
			int idxEnd = reply.indexOf(endHdr, idx);
			if (idxEnd < 0) {
				mLogger.error(": extractCertStrFromWebConnCA 2: "
						+ "Can't find certificate in WebConn return");
				return null;
			}
			ret = "";
			while (idx < idxEnd) {
				char c = reply.charAt(idx++);
				if (c == '<') { 
					idx = skipEol(reply, idx, idxEnd);
				} else {
					ret += c;
				}
			}
		} catch (Exception e2) {
			mLogger.error(": extractCertStrFromWebConnCA Exception: " + e2);
			ret = null;
		}
		return ret;
	}

	/**
	 * Helper routine to skip over an embedded tag and the whitespace following
	 * it in the data read.
	 * @param reply
	 * @param idx
	 * @param idxEnd
	 * @return
	 */
	private int skipEol(String reply, int idx, int idxEnd) {
		boolean rbfnd = false;
		while (idx < idxEnd) {
			char c = reply.charAt(idx++);
			if (rbfnd == false) {
				if (c == '>') {
					rbfnd = true;
				}
				continue;
			} else if (c > ' ') {
				// end of any <P..> tags, return.
				idx--;
				break;
			}
		}
		return idx;
	}

	/**
	 * Unlike usual HTTP replies, WebConn connector / Nested AHA
	 * returns error info in XML/HTML and we parse this here to extract
	 * error info and return the to the BizApp 
	 * @param reply
	 * @return error string / null if no errors
	 */
	private String getErrorFromWebConnCA(String reply) {
		String ret;
		try {
			String et = "<P CLASS=\"p-error-text\"><B>";
			if (reply == null) {
				return "Null response from WebConn";
			}
			int idx = reply.indexOf(et);
			if (idx < 0) {
				return null;
			}
			idx += et.length();
			if (idx >= reply.length()) {
				mLogger.error(": getErrorFromWebConn: "
				 + "Can't parse WebConn reply");
				return "Can't parse WebConn reply";
			}
			if (reply.charAt(idx) == '(') {
				idx++;
				int idx1 = reply.indexOf(')', idx);
				if (idx1 < 0) {
					mLogger.error(": getErrorFromWebConn 2: "
							+ "Can't parse WebConn reply");
					return "Can't parse WebConn reply";
				}
				int idx2 = reply.indexOf('<', idx1);
				if (idx2 < 0) {
					idx2 = idx1 + 2;
				}
				mLogger.error(": getErrorFromWebConn 3: "
				 + "Can't parse WebConn reply : " + 
				 reply.substring(idx1 + 2, idx2));
				ret = reply.substring(idx1 + 2, idx2);
			} else {
				int idx2 = reply.indexOf('<', idx);
				if (idx2 < 0) {
					idx2 = idx;
				}
				mLogger.error(": getErrorFromWebConn 4: "
				 + "Can't parse WebConn reply : " + 
				 reply.substring(idx, idx2));
				ret = reply.substring(idx, idx2);
			}
		} catch (Exception e) {
			mLogger.error(": getErrorFromWebConn Exception: " + e);
			ret = "Internal Exception: " + e.getMessage();
		}
		return ret;

	}

	public boolean certificateCallback(
			java.security.cert.X509Certificate[] chain, int validateErr) {
		return true;
	}

	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}

	ArrayList<X509Certificate> trusted = new ArrayList<X509Certificate>();

	public void checkClientTrusted(X509Certificate[] chain, String authType)
	 throws CertificateException {
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType)
	 throws CertificateException {
		// Only a chain that passes the JVM's default trust check is recorded.
		CRLFetcher.defaultTrustManager().checkServerTrusted(chain, authType);
		if (chain != null) {
			for (X509Certificate item : chain) {
				if (!trusted.contains(item)) {
					mLogger.trace("Trusting webconnector ssl certificate " 
					 + item.getSubjectDN());
					trusted.add(item);
				}
			}
		}
	}

	public X509Certificate[] getAcceptedIssuers() {
		X509Certificate[] ret = new X509Certificate[trusted.size()];
		for (int i = 0; i < trusted.size(); i++) {
			ret[i] = trusted.get(i);
		}
		return ret;
	}
}
