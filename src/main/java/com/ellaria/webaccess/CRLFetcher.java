/*
 * Downloads a certificate revocation list over HTTPS from a base URL given at construction, adding
 * the distribution point name as the dp query parameter, and parses the body as an X.509 CRL. The
 * instance itself is the connection's trust manager and hostname verifier. Server chains are
 * checked by the platform default trust manager, and once accepted their certificates are
 * remembered and reported by getAcceptedIssuers. Any failure while fetching is logged and yields
 * null.
 */
package com.ellaria.webaccess;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

/***************************************************************************************************
 * Description: This class is used to fetch the crl from the client certificate distribution pointer 
 *	            and returning the X509CRL built from the content retrieved.
 **************************************************************************************************/
public class CRLFetcher implements X509TrustManager, HostnameVerifier
{
	private static Logger mLogger = Logger.getLogger(CRLFetcher.class);

	/**
	 * Base URL; getCRL adds "?dp=" plus the name without encoding, so the name must already be
	 * URL-safe.
	 */
	private String crlUrl = null;

	public CRLFetcher(String url) {
		crlUrl = url;
	}

	public boolean certificateCallback(X509Certificate[] chain, int validateErr) {
		return true;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		// Defers the hostname check to the HttpsURLConnection default verifier.
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}

	/**
	 * Builds a fresh factory on every call. Initialising it with a null KeyStore makes it use the
	 * JVM default trust store, and the first X509TrustManager found is returned. Factory errors,
	 * or having none, surface as CertificateException.
	 */
	public static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}

	/**
	 * Grows across connections and is not cleared. contains uses certificate equality, so a
	 * certificate seen again is not added twice.
	 */
	ArrayList<X509Certificate> trusted = new ArrayList<X509Certificate>();

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		defaultTrustManager().checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Default validation runs first; if it throws, nothing from the chain is recorded.
		defaultTrustManager().checkServerTrusted(chain, authType);
		if(chain != null) {
			for(X509Certificate item : chain) {
				if(!trusted.contains(item)) {
					mLogger.debug("Trusting webconnector ssl certificate "+item.getSubjectDN());
					trusted.add(item);
				}
			}
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Copies into a new array so callers cannot change the recorded list.
		X509Certificate[] ret = new X509Certificate[trusted.size()];
		for(int i=0;i<trusted.size();i++)
			ret[i] = trusted.get(i);

		return ret;
	}
	
	public X509CRL getCRL (String crlDPName) {
		
		X509CRL crl = null;
		mLogger.debug("ENTERING getCRL : "+crlDPName);
		
		try {
			mLogger.info("Connecting to ==> "+crlUrl+"?dp="+crlDPName);
			
			URL httpURL = new URL(crlUrl+"?dp="+crlDPName);
			HttpsURLConnection connection = (HttpsURLConnection) httpURL.openConnection();
			
		    // Makes this instance the only trust manager, so every server chain passes through
		    // checkServerTrusted.
		    SSLContext SSL_CONTEXT = SSLContext.getInstance("SSL");
		    SSL_CONTEXT.init(null, new TrustManager[] { this }, null);
		    connection.setSSLSocketFactory(SSL_CONTEXT.getSocketFactory());
			connection.setHostnameVerifier(this);
			connection.setRequestMethod("GET");				
			connection.setDoOutput(true);
			connection.connect();
			
			// An HTML reply is treated as an error page: its lines are joined and thrown as the
			// message, which the catch logs before returning null. A missing content type also
			// ends in the catch.
			if (connection.getContentType().equals("text/html")) {
				BufferedReader rd = new BufferedReader(new InputStreamReader (connection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) 
		        sb.append(line);
				throw new Exception(sb.toString());
			} else {
				CertificateFactory cf = CertificateFactory.getInstance ("X.509");
				// Any other reply is parsed as a CRL; a body that is not one throws and gives
				// null.
				crl = (X509CRL) cf.generateCRL(connection.getInputStream());								
			}			
		} catch (Exception e) {
			mLogger.error("Error retrieving the CRL information for distribution name : "+crlDPName + " : "+ e.getMessage());
			// Every failure, from URL building to parsing, becomes a null result, so callers must
			// check for null.
			return null;
		}						
		return crl;
	}
	
}
