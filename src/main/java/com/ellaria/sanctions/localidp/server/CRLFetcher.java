/*
 * Downloads a CRL for a named distribution point over HTTPS, presenting client key material from a
 * JKS keystore in the user's home directory. The instance is its own trust manager and hostname
 * verifier: each server chain must pass the default trust check, and each certificate that passes
 * is recorded once and reported by getAcceptedIssuers. getCRL returns null on any failure rather
 * than throwing.
 */
package com.ellaria.sanctions.localidp.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CRLFetcher implements X509TrustManager , HostnameVerifier
{
	private static final Logger LOG = LogManager.getLogger(CRLFetcher.class);
	/**
	 * Base URL; getCRL appends ?dp= and the name as given, e.g. .../getCRL?dp=CN=CRL903,O=SWIFT.
	 */
	private String crlUrl = null;
	
	public CRLFetcher(String url)
	{
		crlUrl = url;
	}
    public boolean certificateCallback(X509Certificate[] chain, int validateErr)
    {
        return true;
    }
    
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }

    /**
     * Certificates from accepted server chains in first-seen order; contains relies on
     * Certificate.equals, which compares encodings, so repeats across connections are skipped.
     */
    ArrayList<X509Certificate> trusted=new ArrayList<X509Certificate>();

    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // skip for client auth.
    }

    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    	// The chain must pass the JVM's default trust check before it is logged and recorded.
    	com.ellaria.webaccess.CRLFetcher.defaultTrustManager().checkServerTrusted(chain, authType);
    	//dump the ssl certificates in the log files
        if(chain!=null){
            for (X509Certificate item : chain) {
                if(!trusted.contains(item)){
                    LOG.debug("Trusting webconnector ssl certificate " + item.getSubjectDN());
                    trusted.add(item);
                }
            }
        }
    }

    /**
     * Copies the recorded list into a new array, which is empty until a server chain has been
     * accepted.
     */
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] ret = new X509Certificate[trusted.size()];
        for (int i=0;i<trusted.size();i++){
            ret[i]=trusted.get(i);
        }
        return ret;
    }
    
    
    public X509CRL getCRL(String crlDPName)
    {
    	LOG.debug("ENTERING getCRL : " + crlDPName);
    	X509CRL crl = null;
    
		URL httpURL;
		try
		{
			LOG.info("Connecting to ==> " + crlUrl + "?dp=" + crlDPName);
			httpURL = new URL(crlUrl + "?dp=" + crlDPName);
			HttpsURLConnection connection = (HttpsURLConnection) httpURL.openConnection();
			// The keystore supplies the client key material; kmf.init uses the same password for
			// the keys as for the store.
			FileInputStream fIn = new FileInputStream (System.getProperty("user.home")+File.separator + "swiftidp.3.jks");
            KeyStore keystore = KeyStore.getInstance("JKS");
            keystore.load(fIn, "<keystore-password>".toCharArray());
            fIn.close();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            // Put the keystore to KeyManagerFactory
            kmf.init(keystore, "<keystore-password>".toCharArray());
            SSLContext SSL_CONTEXT = SSLContext.getInstance("SSL");

		    // Registering this object as the only trust manager routes server checks through
		    // checkServerTrusted; a null SecureRandom lets the provider choose one.
		    SSL_CONTEXT.init(kmf.getKeyManagers(), 
		    		new TrustManager[] { this }, null);
            connection.setSSLSocketFactory(SSL_CONTEXT.getSocketFactory()); 
            connection.setHostnameVerifier(this);
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
			connection.connect();
			// A text/html reply is treated as an error page: its body becomes the exception
			// message, caught below, so the call returns null. A missing content type throws
			// NullPointerException here and ends the same way.
			if(connection.getContentType().equals("text/html"))
			{
				BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = rd.readLine()) != null) 
				{
					sb.append(line);
				}
				throw new Exception(sb.toString());
			}
			
		    CertificateFactory cf = CertificateFactory.getInstance("X.509");
		    // Parses the response stream as an X.509 CRL; a malformed body also ends in null
		    // through the catch.
		    crl = (X509CRL)cf.generateCRL(connection.getInputStream()); 
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LOG.error("Error retrieving the CRL information for distribution name : " + crlDPName + " : " + e.getMessage());
			return null;
		}	
		
		return crl;
    }

    /**
     * Manual fetch of one distribution point from a fixed URL, logging the CRL or the error.
     */
    public static void main(String [] args)
    {
    	CRLFetcher crlFetcher = new CRLFetcher("https://crlcheck.example/clients/getCRL");
    	
		try
		{
			X509CRL crl = crlFetcher.getCRL("CN=CRL903,O=SWIFT");
			LOG.trace(crl.toString());
		}
		catch(Exception e)
		{
			LOG.error(e);
		}    	
    }
}
