package com.ellaria.webaccess;

import com.ellaria.webaccess.exception.DTKException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/**
 * This class offer a single instance that provides the capability to retrieve a
 * certificate from Swift WebConn given a Reference number, AuthCode and a CSR
 * 
 * 
 */
public class WebConnService implements X509TrustManager, HostnameVerifier {
	/**
	 * All three lists are static, shared by every instance, and guarded by the m_allWebConns lock.
	 */
	private static List<URL> m_allWebConns = new ArrayList<URL>();

	private static List<URL> m_badWebConns = new ArrayList<URL>();

	private static List<URL> m_goodWebConns = new ArrayList<URL>();
	private List<String> m_webConnUrlList = null;

	private static WebConnService m_instance = null;
	private static Logger m_lgr = Logger.getLogger(WebConnService.class);

	public static final String WEB_CONN_ERR_INVALID_REF_NO = "Invalid reference number";

	/**
	 * Returns the single instance, creating it with the given WebConn URLs on
	 * the first call.
	 * 
	 * @param a_webConnUrlList
	 *            the URLs of the WebConn servers
	 */
	public static synchronized WebConnService instance(List<String> a_webConnUrlList) {
		// Only the first call's URL list is kept; lists passed later are ignored.
		if (m_instance == null)
			m_instance = new WebConnService(a_webConnUrlList);
		return m_instance;
	}

	private WebConnService(List<String> a_webConnUrlList) {
		m_webConnUrlList = a_webConnUrlList;
	}

	/**
	 * Pass null to start a round, or the URL that just failed to get the next one; null is
	 * returned once no good URL is left. The URL list is parsed only while m_allWebConns is empty,
	 * so after one successful parse it is never rebuilt.
	 */
	public URL getNextWebConn(URL a_webConnURL) throws DTKException {
		synchronized (m_allWebConns) {
			// If this is the first time, create all the webconns and if all of
			// them are bad, then throw exception.
			if (m_allWebConns.size() == 0) {
				DTKException err = null;
				for (String s : m_webConnUrlList) {
					try {
						URL u = new URL(s);
						if (u != null) {
							m_allWebConns.add(u);
						}
					} catch (MalformedURLException e) {
						m_lgr.error("WebConnService: MalformedURLException: " + s + ": " + e);
						err = new DTKException("PDIPTL940", "MalformedURLException: " + s + ": " + e);
					}
				}

				if (m_allWebConns.size() == 0) {
					m_lgr.error(": WebConnService: No valid WebConn URL specified.");
					if (err != null) {
						throw err;
					}
					throw new DTKException("PDIPTL942", "WebConnService: No valid WebConn URL specified.");
				}
			}

			// A failed URL moves from the good list to the bad list, never twice, and the head of
			// the good list is returned next.
			if (a_webConnURL != null) {
				m_goodWebConns.remove(a_webConnURL);
				Boolean found = false;

				for (URL u : m_badWebConns) {
					if (u.equals(a_webConnURL)) {
						found = true;
						break;
					}
				}
				if (!found)
					m_badWebConns.add(a_webConnURL);
			}
			// When no good webconn is left, start over with all of them
			else if (m_goodWebConns.size() == 0) {
				// Refilled only when a caller starts a round and the good list is already empty.
				// Otherwise a new round continues with what is left, so a URL another caller
				// failed stays skipped.
				m_goodWebConns.addAll(m_allWebConns);
				m_badWebConns.clear();
			}

			return (m_goodWebConns.size() == 0 ? null : m_goodWebConns.get(0));
		}
	}

	private void setBadWebConn(URL a_webConnURL) {
		// Take out the webconn from good list and put it into bad list.
		if (a_webConnURL == null)
			return;

		synchronized (m_allWebConns) {
			m_goodWebConns.remove(a_webConnURL);

			for (URL u : m_badWebConns) {
				if (u.equals(a_webConnURL))
					return;
			}
			m_badWebConns.add(a_webConnURL);
		}
	}

	private static Set<String> mReferenceNumbersInProcess = new HashSet<String>();
	private static final long mInProcessWaitDelta = 1000; // milliseconds
	/**
	 * 720 waits of 1000 ms each, at most 12 minutes in all.
	 */
	private static final long mInProcessWaitTimes = 12 * 60; // 12 minutes

	private static boolean acquire(String referenceNumber) {
		synchronized (mReferenceNumbersInProcess) {
			// Waits in 1 s steps while another thread holds this reference number. An interrupt
			// ends the wait, with the thread's interrupt flag set again.
			for (long i = 0; mReferenceNumbersInProcess.contains(referenceNumber)
					&& i < mInProcessWaitTimes; ++i) {
				try {
					mReferenceNumbersInProcess.wait(mInProcessWaitDelta);
				} catch (InterruptedException xerr) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			if (mReferenceNumbersInProcess.contains(referenceNumber)) {
				return false;
			}
			mReferenceNumbersInProcess.add(referenceNumber);
			return true;
		}
	}

	private static void release(String referenceNumber) {
		synchronized (mReferenceNumbersInProcess) {
			mReferenceNumbersInProcess.remove(referenceNumber);
			// notify wakes one arbitrary waiter, which may be waiting for a different number. The
			// intended waiter still wakes on its 1 s timeout.
			mReferenceNumbersInProcess.notify();
		}
	}

	/**
	 * Get's a certiciate from swiftnet and returns it.
	 * 
	 * @param a_authCode
	 *            the activation authcode used to process the request
	 * @param a_refCode
	 *            the reference code to be used
	 * @param a_rq
	 *            the actual certificate request
	 * @throws DTKException
	 * @return a string with the certificate issued by SWIFTNet
	 */
	public String getCertificate(String sessID, String a_authCode, String a_refCode, String a_rq) throws DTKException {
		return getCertificate(sessID, a_authCode, a_refCode, a_rq, false);
	}

	/**
	 * Get's a certiciate from swiftnet and returns it.
	 * 
	 * @param a_authCode
	 *            the activation authcode used to process the request
	 * @param a_refCode
	 *            the reference code to be used
	 * @param a_rq
	 *            the actual certificate request
	 * @param a_sensitive
	 *            if set to true, don't log a lot of internals
	 * @throws DTKException
	 * @return a string with the certificate issued by SWIFTNet
	 */
	public String getCertificate(String sessID, String a_authCode, String a_refCode, String a_rq, boolean a_sensitive)
			throws DTKException {
		// After 12 minutes without the lock, or on an interrupt, null is returned rather than an
		// exception, and the lock of the thread that holds it stays.
		if (!acquire(a_refCode)) {
			m_lgr.error(sessID + ": WebConnService: Could not acqure lock for reference number: " + a_refCode);
			return null;
		}
		try {
			DTKException err = null;

			// Try with one set of webconnector. If that doesn't work, then try
			// with all other sets.
			URL webConnURL = null;
			// Each pass hands back the URL just tried, so a transport failure moves on to the next
			// connector.
			while ( (webConnURL = getNextWebConn(webConnURL)) != null) {
				try {
					String rqBody = applicationEncode(a_authCode, a_refCode, a_rq);

					// The authcode is masked in the log
					if (!a_sensitive)
						m_lgr.info(sessID + ": WebConnService: rqBody = " + applicationEncode("****", a_refCode, a_rq));

					// Handle the HTTPs setup here
					m_lgr.info(sessID + ": WebConnService: webConnURL = " + webConnURL.toString());

					// The cast requires https URLs; any other scheme fails the cast and is caught
					// below like other errors.
					final HttpsURLConnection webConnConnection = (HttpsURLConnection) webConnURL.openConnection();
					m_lgr.debug(sessID + ": WebConnService: webConnConnection = " + webConnConnection);

					// This instance serves as both trust manager and hostname verifier for each
					// connection.
					SSLContext SSL_CONTEXT = SSLContext.getInstance("SSL");
					SSL_CONTEXT.init(null, new TrustManager[] { this }, null);
					webConnConnection.setSSLSocketFactory(SSL_CONTEXT.getSocketFactory());
					webConnConnection.setHostnameVerifier(this);

					// Set up the HTTP request method and header
					webConnConnection.setDoOutput(true);
					webConnConnection.setRequestMethod("POST");
					webConnConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					webConnConnection.setRequestProperty("Content-Length", "" + rqBody.length());

					// Open the connection and process the response
					m_lgr.info(sessID + ": WebConnService: calling connect");
					webConnConnection.connect();
					m_lgr.info(sessID + ": WebConnService: exit connect");

					// Open the HTTP output stream, send the request and close
					// it
					OutputStream os = webConnConnection.getOutputStream();

					BufferedWriter brReq = new BufferedWriter(new OutputStreamWriter(os));
					brReq.write(rqBody);
					brReq.close();
					m_lgr.debug(sessID + ": WebConnService: WEBCONN request sent.");

					InputStream is = webConnConnection.getInputStream();
					if (is == null) {
						m_lgr.error(sessID + ": WebConnService: Null input stream from WebConn.");
						// Marked bad here, and again by the next getNextWebConn call, which
						// ignores duplicates.
						setBadWebConn(webConnURL);
						err = new DTKException("PDIPTL945",
								"WebConnService: Invalid response from webconnector, please make sure webconnector is up and running");
						continue;
					}
					m_lgr.debug(sessID + ": WebConnService: WebConn response received.");
					BufferedReader ina = new BufferedReader(new InputStreamReader(is));
					m_lgr.debug(sessID + ": WebConnService: Got buffer reader.");
					String allLines = "";
					for (String inputLine; (inputLine = ina.readLine()) != null;)
						allLines += (inputLine + "\n");
					ina.close();

					m_lgr.debug(sessID + ": WebConnService: Response closed.");

					// Handle site-specific errors.
					getErrorFromWebConn(allLines);

					// getErrorFromWebConn above throws on an error page, so getting here means the
					// reply had no error marker.
					m_lgr.debug(sessID + ": WebConnService: No errors.");
					String r = extractCertStrFromWebConn(allLines);
					m_lgr.debug(sessID + ": WebConnService: Certificate " + r);

					return r;
				} catch (DTKException e) {
					// An error reported by the webconnector is not retried on another one
					err = e;
					break;
				} catch (ProtocolException e) {
					// Transport errors are recorded and the loop tries the next connector. Only
					// the last error is thrown once all have failed.
					m_lgr.error("WebConnService: ProtocolException: ", e);
					err = new DTKException("PDIPTL947", "WebConnService: ProtocolException: " + e);
				} catch (IOException e) {
					m_lgr.error("WebConnService: IOException: ", e);
					err = new DTKException("PDIPTL949", "WebConnService: IOException: " + e);
				} catch (Exception e) {
					m_lgr.error("WebConnService: Exception: ", e);
					err = new DTKException("PDIPTL949", "WebConnService: Exception: " + e);
				}
			}
			// Only the last recorded error is thrown; earlier ones appear only in the log.
			if (err != null)
				throw err;

			// Reached only if getNextWebConn returned null before any request was made.
			return null;
		} finally {
			release(a_refCode);
		}
	}

	/** 
	 * <P CLASS="p-error-title">An Error Occurred Processing the Request</P>
	 * <P>The request processing is not successful.</P>
	 * <P CLASS="p-error-text"><B>(00010007) Unable to retrieve certificate</B> Fail to connect to the server. Please retry later.</P>
	 * <P CLASS="p-error-text"><B>(00010006) Unable to retrieve certificate.</B> Your request was rejected.<br>
	 * Message names A, B, C and D are duplicate message names as defined in PKI 2.33.1</P>
	 * <HR> 
	 */
	private String getErrorFromWebConn(String reply) throws DTKException {
		// Returns null when the reply has no error marker; when the marker is found, this always
		// throws.
		try {
			String et = "<P CLASS=\"p-error-text\"><B>";
			if (reply == null)
				throw new DTKException("PDIPTL951", "Unable to connect to webconenctor, please make sure the webconenctor is up and running.");

			int idx = reply.indexOf(et);
			if (idx >= 0) {
				idx += et.length();
				if (idx >= reply.length()) {
					m_lgr.error(": getErrorFromWebConn: Can't parse WebConn reply");
					throw new DTKException("PDIPTL952", "Invalid response from webconnector, portal cannot handle this");
				}
				if (reply.charAt(idx) == '(') {
					idx++;
					// For "<B>(00010006) Unable to retrieve certificate.</B>", idx1 is at ')', and
					// idx1 + 2 skips ") ", giving "Unable to retrieve certificate.".
					int idx1 = reply.indexOf(')', idx);
					if (idx1 < 0) {
						m_lgr.error(": getErrorFromWebConn 2: Can't parse WebConn reply");
						throw new DTKException("PDIPTL955", "Invalid response from webconnector, portal cannot handle this");
					}
					int idx2 = reply.indexOf('<', idx1);
					// With no later '<', the extracted text is empty.
					if (idx2 < 0)
						idx2 = idx1 + 2;
					m_lgr.error(": getErrorFromWebConn 3: Can't parse WebConn reply : " + reply.substring(idx1 + 2, idx2));
					throw new DTKException("PDIPTL957", "Invalid response from webconnector, portal cannot handle this " + reply.substring(idx1 + 2, idx2));
				} else {
					int idx2 = reply.indexOf('<', idx);
					if (idx2 < 0)
						idx2 = idx;
					m_lgr.error(": getErrorFromWebConn 4: Can't parse WebConn reply : " + reply.substring(idx, idx2));
					throw new DTKException("PDIPTL958", "Invalid response from webconnector, portal cannot handle this " + reply.substring(idx, idx2));
				}
			}

			return null;
		} catch (DTKException e) {
			throw (e);
		} catch (Exception e) {
			// Parse failures such as out-of-range substrings are wrapped as PDIPTL959.
			m_lgr.error(": getErrorFromWebConn Exception: " + e);
			throw new DTKException("PDIPTL959", "Internal Exception: " + e.getMessage(), null, e);
		}
	}

	/**
	 * Returns the text between the certCopy value=" and the next "> unchanged. For example,
	 * value="MIIB..."> gives "MIIB...". Both delimiters must be present, or this throws.
	 */
	private String extractCertStrFromWebConn(String reply) throws DTKException {
		try {

			// We assume that the certificate is in reply in the form:
			// <TD COLSPAN="2"> <INPUT type="hidden" name="certCopy" value="[CERT-STRING]"> </TD>
			//
			String startHdr = "<INPUT type=\"hidden\" name=\"certCopy\" value=\"";
			String endHdr = "\">";
			int idx = reply.indexOf(startHdr);
			if (idx < 0) {
				m_lgr.error(": extractCertStrFromWebConn: Can't find certificate in WebConn return");
				throw new DTKException("PDIPTL962", "extractCertStrFromWebConn:  Can't find certificate in WebConn return");
			}
			int idx1 = reply.indexOf(endHdr, idx + startHdr.length());
			if (idx1 < 0) {
				m_lgr.error(": extractCertStrFromWebConn 2: Can't find certificate in WebConn return");
				throw new DTKException("PDIPTL964", "extractCertStrFromWebConn:  Can't find certificate in WebConn return");
			}
			return (reply.substring(idx + startHdr.length(), idx1));
		} catch (DTKException e) {
			throw (e);
		} catch (Exception e) {
			m_lgr.error(": extractCertStrFromWebConn Exception: " + e);
			throw new DTKException("PDIPTL966", "Internal Exception: " + e.getMessage(), null, e);
		}
	}

	// URL encoding of the data to be posted to WebConnector

	private String applicationEncode(String authCode, String refNum, String certReq) throws DTKException {
		// Only pkcs10Request is URL-encoded; the reference number and authcode are sent as given.
		// The body ends with '&'.
		try {
			String sRes = new String();
			sRes += "reference_number=" + refNum + "&";
			sRes += "authcode=" + authCode + "&";
			sRes += "retrievedAs=rawDER&";
			sRes += "action=getServerCert&";
			sRes += "pkcs10Request=" + URLEncoder.encode(certReq, "UTF-8") + "&";
			return sRes;
		} catch (Exception e) {
			m_lgr.error(": extractCertStrFromWebConn Exception: " + e);
			throw new DTKException("PDIPTL249", "Internal Exception: " + e.getMessage(), null, e);
		}
	}

	/**
	 * Always accepts the certificate chain.
	 */
	public boolean certificateCallback(X509Certificate[] chain, int validateErr) {
		return true;
	}

	/**
	 * Hostname checking is delegated to the JVM's default verifier.
	 */
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}

	/**
	 * Only ever grows, by distinct certificates from chains that have passed checkServerTrusted.
	 */
	ArrayList<X509Certificate> trusted = new ArrayList<X509Certificate>();
	
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
	}
	
	@Override
	public synchronized void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// The chain must pass the default trust check before any certificate from it is recorded;
		// a failure throws and records nothing.
		CRLFetcher.defaultTrustManager().checkServerTrusted(chain, authType);
		if (chain != null) {
			for (X509Certificate item: chain) {
				if (!trusted.contains(item)) {
					m_lgr.info("Trusting webconnector ssl certificate " + item.getSubjectDN());
					trusted.add(item);
				}
			}
		}
	}

	/**
	 * Returns a copy of the recorded certificates; the array is empty until a server chain has
	 * passed.
	 */
	@Override
	public synchronized X509Certificate[] getAcceptedIssuers() {
		X509Certificate[] ret = new X509Certificate[trusted.size()];
		for (int i=0; i<trusted.size(); i++) {
			ret[i] = trusted.get(i);
		}		
		return ret;
	}
}
