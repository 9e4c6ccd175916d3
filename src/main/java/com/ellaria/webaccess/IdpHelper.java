/*
 * Helpers for the service-provider side of a SAML sign-on: they encode outgoing requests and
 * parse, check and mine the identity provider's responses. A caller parses the response XML into a
 * Response, then checks its status, timing, subject, conditions and issuer domain, then checks the
 * signer certificate, its chain and its CRL status, and finally reads the subject DN or NameID.
 * validateSubjectAndConditions asks the SAMLIdMap singleton for the stored request data and
 * deletes that request ID once its data is found. validateIdpCertAndCheckCRL reads and fills the
 * static WebAccessUtil.crlMap, so a recent CRL pass for the same certificate spares later calls a
 * fetch. Several extractors cut fragments out of the raw XML by fixed tag text instead of parsing
 * it.
 */
package com.ellaria.webaccess;

import com.ellaria.obidp.xml.saml2.Assertion;
import com.ellaria.obidp.xml.saml2.Attribute;
import com.ellaria.obidp.xml.saml2.AttributeStatement;
import com.ellaria.obidp.xml.saml2.AudienceRestriction;
import com.ellaria.obidp.xml.saml2.Conditions;
import com.ellaria.obidp.xml.saml2.Subject;
import com.ellaria.obidp.xml.saml2.SubjectConfirmation;
import com.ellaria.obidp.xml.saml2p.Response;
import com.ellaria.obidp.xml.saml2p.Status;
import com.ellaria.obidp.xml.saml2p.StatusCode;
import com.ellaria.obidp.xml.swdtk01.ValidationResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.xml.bind.JAXBException;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.opensaml.xml.util.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import sun.security.util.DerValue;
import sun.security.x509.CRLDistributionPointsExtension;
import sun.security.x509.DistributionPoint;
import sun.security.x509.GeneralName;
import sun.security.x509.GeneralNameInterface;

/**
 * Holds no fields of its own. It implements ServerConsts so that constants such as
 * IDP_AUTH_RESPONSE_SUCCESS, IDP_SIGNER_DN and the SAMLIdMap keys can be used unqualified.
 */
public class IdpHelper implements ServerConsts{

	/**
	 * Logger
	 */
	private static Logger sLogger = Logger.getLogger(IdpHelper.class);
	
	/**
	 * Used only for the CRL grace period in validateCRL, where 24 * HOUR = 86,400,000 ms.
	 */
	public final static long HOUR = 60 * 60 * 1000; // in milli-seconds.
	
	/**
	 * This function will return base64 encoded string of the input string
	 */
	public String base64Encode(String samlrequest) throws IOException {
		// getBytes() uses the platform default charset, and base64Decode builds its String with
		// that same charset, so a round trip on one JVM gives back the input string.
		byte[] xmlBytes = samlrequest.getBytes();
		
		// The MIME encoder breaks its output into lines of 76 characters.
		return java.util.Base64.getMimeEncoder().encodeToString(xmlBytes);
	}
	
	/**
	 * This function will return base64 decoded string of the input string
	 */
	public String base64Decode(String input) throws IOException {
		// The MIME decoder skips line breaks.
		byte[] decodedresponse = java.util.Base64.getMimeDecoder().decode(input);
		// Bytes that are not valid in the default charset are replaced, not rejected.
		return new String(decodedresponse);
	}
	
	/**
	 * Process Idp Response
	 */
	public Response processIdpResponse(String authRespXml)
			throws JAXBException, IOException {
		// A new XMLHelper is made on each call, and its exceptions pass straight to the caller.
		return new XMLHelper().parseAuthResponse(authRespXml);
	}
	
	/**
	 * Parse the validation response XML
	 */
	public ValidationResponse generateValidationResponseObj(
			String validationRspXml) throws JAXBException, IOException {
		return new XMLHelper().parseValidationResponse(validationRspXml);
	}
	
	/**
	 * verify assertion signature
	 */
	public boolean verifyAssertionSignature(String authRespXml) {
		// Only delegates; every outcome, including errors, comes from SignatureHelper.
		return new SignatureHelper().verifySignature(authRespXml);
	}
	
	/**
	 * This method will return AuthnContextInfo and IdentityInfo XML inside HashMap in the form of string
	 */
	public HashMap<String, String> getAuthIdentityDtls(String authRespXml){
		sLogger.debug("ENTERING getAuthIdentityDtls");
		// The map gets only the keys whose fragment was found, so an empty map means neither tag
		// appears. null is returned only when slicing throws.
		HashMap<String, String> samlAuthIdentityMap = new HashMap<String, String>();

		try {
			sLogger.trace("Index of AuthnContextInfo : "+authRespXml.indexOf("<Sw:AuthnContextInfo")
					+ " , Index of IdentityInfo : "+authRespXml.indexOf("<Sw:IdentityInfo"));
			
			// The tag must start after position 0, so a string that begins with it counts as
			// absent. The end index adds 22, the length of "</Sw:AuthnContextInfo>", so the
			// closing tag is kept. If the closing tag is missing, indexOf gives -1 and the end
			// becomes 21, so substring throws for any start past 21 and the method returns null.
			if(authRespXml.indexOf("<Sw:AuthnContextInfo") > 0){
				samlAuthIdentityMap.put("AuthnContextInfo",  authRespXml.substring(authRespXml.indexOf("<Sw:AuthnContextInfo"),
						authRespXml.indexOf("</Sw:AuthnContextInfo>") + 22));
			}
			
			if(authRespXml.indexOf("<Sw:IdentityInfo") > 0){
				// 18 is the length of "</Sw:IdentityInfo>"; the fragment is cut the same way as
				// above.
				samlAuthIdentityMap.put("IdentityInfo",  authRespXml.substring(authRespXml.indexOf("<Sw:IdentityInfo"),
					authRespXml.indexOf("</Sw:IdentityInfo>") + 18));
			}
			
			return samlAuthIdentityMap;
		} catch (Exception e) {
			sLogger.error("Invalid SAML assertion due to exception: "+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * This method will return Error Detail from samlResponse
	 */
	public String getErrorDetailsFromResponse(String authRespXml){
		sLogger.debug("ENTERING getErrorDetailsFromResponse");
		// Returned when the response has no status fragment or cutting it fails. It carries Fatal
		// severity, an empty code and fixed text, so callers always get a status document.
		String swGblStatus = "<SwGbl:Status xmlns:SwGbl=\"urn:swift:snl:ns.SwGbl\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
				+ "xsi:schemaLocation=\"urn:swift:snl:ns.SwGbl SwGbl.xsd\"><SwGbl:StatusAttributes>"
				+ "<SwGbl:Severity>Fatal</SwGbl:Severity><SwGbl:Code></SwGbl:Code><SwGbl:Text>Error details not found</SwGbl:Text>"
				+ "</SwGbl:StatusAttributes></SwGbl:Status>";

		try {
			if(authRespXml.indexOf("<SwGbl:Status") > 0){
				// 15 is the length of "</SwGbl:Status>", so the returned fragment includes its
				// closing tag.
				return authRespXml.substring(authRespXml.indexOf("<SwGbl:Status"), 
						authRespXml.indexOf("</SwGbl:Status>") + 15);
			}
		} catch (Exception e) {
			sLogger.error("Exception occured while parsing SwGbl:Status field : "+e.getMessage());		
		}
			
		return swGblStatus;
	}
	
	/**
	 * This method will return SAML Request digest value
	 */
	public String getSAMLRequestDigestValue(String samlResponse) {
		sLogger.debug("ENTERING getSAMLRequestDigestValue");
		// Both tags must be present after position 0. The value starts 25 characters after the
		// opening tag, which is the length of "<SwNR:RequestDigestValue>", so only the inner text
		// is returned and surrounding whitespace is kept.
		if (samlResponse.indexOf("<SwNR:RequestDigestValue>") > 0
				&& samlResponse.indexOf("</SwNR:RequestDigestValue>") > 0) {
			return samlResponse.substring(samlResponse
					.indexOf("<SwNR:RequestDigestValue>")
					+ 25, samlResponse
					.indexOf("</SwNR:RequestDigestValue>"));
		}
		return null;
	}

	/**
	 * Reverse the DN token and return
	 */
	public String getReverseSubjectDN(String subjectDn){
		sLogger.debug("ENTERING getReverseSubjectDN");
		String reverseSubDn = "";
		// The string is split on commas and the tokens are rejoined in reverse: "CN=a,O=b,C=c"
		// becomes "C=c,O=b,CN=a". StringTokenizer drops empty tokens, so "a,,b" yields "b,a".
		// Spaces around tokens are kept, and an empty input returns "".
		StringTokenizer st = new StringTokenizer (subjectDn, ",");
		int count = st.countTokens();
		
		String [] dnTokens = new String [count];
		
		// Filling from the last slot down puts the first token at the end, so the second loop can
		// join the array in plain order.
		for(int i = (count-1); i>=0; i--){
			dnTokens [i] = (String)st.nextElement();
		}
		
		for(int i=0; i<count; i++){
			reverseSubDn += dnTokens[i];
			
			if(i != (count-1)){
				reverseSubDn += ",";
			}
		}
		
		sLogger.debug("reverseSubDn: "+reverseSubDn);
		return reverseSubDn;
	}
	
	/**
	 * Method will return status of validation of authentication response as true/false
	 */
	public boolean isAuthResponseSuccessful(Response authresp) {
		sLogger.debug("ENTERING isAuthResponseSuccessful");
		try{
			// A missing status, status code or value throws a NullPointerException. It is caught
			// below and the response counts as unsuccessful.
			Status status = authresp.getStatus();
			StatusCode statusCode = status.getStatusCode();
			String statusVal = statusCode.getValue();
			sLogger.trace("Status Value : "+statusVal);
			if (statusVal != null && IDP_AUTH_RESPONSE_SUCCESS.equals(statusVal)) {
				return true;
		    }
		} catch (Exception e) {
			sLogger.error("Invalid SAML assertion due to exception: "+e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Validate subject and conditions
	 * 
	 * @param authresp
	 * @param clock_skew	seconds
	 * @param life_time		seconds
	 */
	public boolean validateSubjectAndConditions(Response authresp, int clock_skew, int life_time) {
		sLogger.debug("ENTERING validateSubjectAndConditions");
		try {
			TimeZone timeZone = TimeZone.getTimeZone("UTC");
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTimeZone(timeZone);

			DatatypeFactory factory = DatatypeFactory.newInstance();
			// The current time is built as an XMLGregorianCalendar in UTC so that its toString has
			// the same lexical form as the response timestamps.
			XMLGregorianCalendar date = factory.newXMLGregorianCalendar(cal);

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			// The pattern requires milliseconds and a literal Z. A timestamp without fractional
			// seconds or with a numeric offset fails to parse, and the method returns false. Every
			// time goes through the same formatter, so its local zone shifts all values alike and
			// cancels in the differences.
			long currentTime = formatter.parse(date.toString())
					.getTime() / 1000;
			// The issue instant must lie within a window. With clock_skew 60 and life_time 300, a
			// response issued 360 s ago passes and one issued 361 s ago fails; at most 60 s in the
			// future is allowed.
			long rspIssueTime = formatter.parse(authresp.getIssueInstant().toString()).getTime() / 1000;
			//Validate response issuedInstant in current time
			if ( (currentTime - rspIssueTime) <= (clock_skew + life_time) 
						&& (rspIssueTime - currentTime) <= clock_skew ){
				XMLGregorianCalendar subNotOnOrAfter = null;
				String recipient = null;
				Conditions conditions = null;
				String samlRequestId = null;
				// Encrypted assertions are skipped. In each plain assertion the last
				// SubjectConfirmation wins. The scan stops at the first assertion that yields
				// conditions, a NotOnOrAfter and a recipient, whether or not InResponseTo was
				// found.
				List<Object> assertions = authresp
						.getAssertionsAndEncryptedAssertions();
				Iterator<Object> i = assertions.iterator();
				while (i.hasNext()) {
					Object assertion = i.next();
					if (assertion instanceof Assertion) {
						conditions = ((Assertion) assertion).getConditions();
						// An assertion without a subject, or a confirmation without data, throws
						// here, and the method returns false.
						Subject subject = ((Assertion) assertion).getSubject();
						List<Object> childs = subject
								.getSubjectConfirmations();
						Iterator<Object> subItr = childs.iterator();
						while (subItr.hasNext()) {
							Object child = subItr.next();
							if (child instanceof SubjectConfirmation) {
								subNotOnOrAfter = ((SubjectConfirmation) child)
										.getSubjectConfirmationData().getNotOnOrAfter();
								recipient = ((SubjectConfirmation) child)
										.getSubjectConfirmationData().getRecipient();
								samlRequestId = ((SubjectConfirmation) child)
										.getSubjectConfirmationData().getInResponseTo();
							}
						}
						if( (conditions != null) && (subNotOnOrAfter != null) 
								&& (recipient != null)){
							break;
						}
					}
				}

				//Validate Subject Confirmation NotOnOrAfter
				if( (subNotOnOrAfter != null ) && 
						(recipient != null ) && 
						(samlRequestId != null) && 
						(conditions != null) ){
					// The break leaves only the inner loop. A later AudienceRestriction therefore
					// overwrites the value, and audience stays null if there is none.
					String audience = null;
					List<?> conditionList = conditions.getConditionsAndAudienceRestrictionsAndOneTimeUses();
					for (Object o : conditionList) {
						if (o instanceof AudienceRestriction) {
							List<String> audiences = ((AudienceRestriction) o).getAudiences();
							for (String aud : audiences) {
								audience = aud;
								if( audience != null)
									break;
							}
						}
					}
					//Validate saml request id and recipient and AudienceRestriction
					if(! isSAMLIdValid(samlRequestId, authresp.getDestination(), recipient, audience) ){
						// isSAMLIdValid has already asked SAMLIdMap to delete the request ID by
						// the time this returns. A response that then fails the time checks below
						// cannot be retried against the same ID.
						return false;
					}
					// The subject confirmation may be expired by at most clock_skew + life_time
					// seconds. A NotOnOrAfter in the future is not bounded.
					long notOnOrAfter = formatter.parse(subNotOnOrAfter.toString())
							.getTime() / 1000;
					if ( (currentTime - notOnOrAfter) > (clock_skew + life_time) ) {
						sLogger.error("Clock_Skew : "+clock_skew+" , life_time : "+life_time+" , SAML Assertion SubjectConfirmationData NotOnOrAfter is not allowed. "
								+ "Past (in sec) "+(currentTime - notOnOrAfter)+" , future (in sec) : "+(notOnOrAfter - currentTime));
						return false;
					}

					//Validate Conditions NotOnOrAfter
					notOnOrAfter = formatter.parse(conditions.getNotOnOrAfter().toString())
							.getTime() / 1000;
					// This uses the same tolerance for the Conditions NotOnOrAfter. A missing
					// value throws and leads to false.
					if ( (currentTime - notOnOrAfter) > (clock_skew + life_time) ) {
						sLogger.error("Clock_Skew : "+clock_skew+" , life_time : "+life_time+" , SAML Assertion Conditions NotOnOrAfter is not allowed. "
								+ "Past (in sec) "+(currentTime - notOnOrAfter)+" , future (in sec) : "+(notOnOrAfter - currentTime));
						return false;
					}
					
					//Validate Conditions NotBefore
					long notBefore = formatter.parse(conditions.getNotBefore().toString())
							.getTime() / 1000;
					// NotBefore may be at most clock_skew seconds ahead of now. With skew 60, 61 s
					// ahead fails. NotBefore in the past is not bounded.
					if ( (notBefore - currentTime) > (clock_skew)) {
						sLogger.error("Clock_Skew : "+clock_skew+" , life_time : "+life_time+" , SAML Assertion Conditions NotBefore is not allowed. "
								+ "Past (in sec) "+(currentTime - notBefore)+" , future (in sec) : "+(notOnOrAfter - currentTime));
						return false;
					}

					return true;
				}else{
					// Reached when any of the four values is missing, including an absent
					// InResponseTo.
					sLogger.error("Mandatory Conditions or Subject attributes are null or empty");
				}
			}else{
				sLogger.error("Clock_Skew : "+clock_skew+" , life_time : "+life_time+" , SAML Response issueInstant is not in allowed. "
						+ "Past (in sec) "+(currentTime - rspIssueTime)+" , future (in sec) : "+(rspIssueTime - currentTime));
			}
		} catch (Exception e) {
			sLogger.error("Invalid SAML assertion due to exception: "+e.getMessage());
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Validate idp certificate and check for revocation status
	 */
	public boolean validateIdpCertAndCheckCRL(String authRespXml, boolean liveMode, String cacertPath){
		sLogger.debug("ENTERING validateIdpCertAndCheckCRL");
		BigInteger serialNum = null;
		DN signerDn = null;
		try{
			// Namespace awareness is needed for getElementsByTagNameNS below to match the
			// Assertion and Signature elements.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringElementContentWhitespace(true);
			// Reject DTDs so that external entities cannot be resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = dbf.newDocumentBuilder().parse(
					new ByteArrayInputStream(authRespXml.getBytes("UTF-8")));
			
	        // Declaring ID as an XML ID lets a same-document reference such as "#id" in the
	        // signature resolve to the assertion. Only the first Assertion element is marked.
	        NodeList assertionList = doc.getElementsByTagNameNS("*", "Assertion");
            if (assertionList.getLength() > 0){
            	((Element)assertionList.item(0)).setIdAttributeNS(null, "ID", true);
            }else{
            	sLogger.info("No Assertion Node found. ID attribute is not set");
            }
	
			// Only the first Signature element in document order is used.
			NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS,
					"Signature");
	
			if (nl.getLength() > 0) {
				sLogger.trace("Signature Node found");
				DOMValidateContext valContext = new DOMValidateContext(
						new X509KeySelector(), nl.item(0));
	
				XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
				// Unmarshalling builds the signature structure so its KeyInfo can be read. A
				// malformed signature throws MarshalException, which is caught below.
				XMLSignature signature = factory.unmarshalXMLSignature(valContext);
	
				if (signature != null) {
					boolean certChecked = false;
					// A signature without KeyInfo throws here, and the method returns false.
					Iterator<?> keyInfoItr = signature.getKeyInfo()
							.getContent().iterator();
	
					while (keyInfoItr.hasNext()) {
						XMLStructure keyInfoEntry = (XMLStructure) keyInfoItr.next();
						if (!(keyInfoEntry instanceof X509Data))
							continue;
						X509Data x509Data = (X509Data)keyInfoEntry;
						Iterator<?> contentItr = x509Data.getContent().iterator();
						while (contentItr.hasNext()) {
							Object o = contentItr.next();
							if (!(o instanceof X509Certificate))
								continue;
							X509Certificate cert = (X509Certificate) o;
							// Every certificate in every X509Data entry goes through all the
							// checks, and any one failure returns false. certChecked records that
							// at least one passed.
							serialNum = cert.getSerialNumber();
							signerDn = new DN(cert.getSubjectDN().getName());
							
                            //Check for the expected 'cn=swiftidp' signer certificate
                            if (!(signerDn.toString().endsWith(IDP_SIGNER_DN)) ){
                            	sLogger.error("SAML assertion is not signed with idp certificate, signerDN:"+signerDn);
                            	return false;
                            }
							
							// Expired or not-yet-valid certificates throw. The matching catch
							// blocks turn that into false.
							cert.checkValidity();
							sLogger.debug("Certificate validity done successfully");
							
							//Verify if signer cert is chained to SWIFT CA
							X509Certificate cacert = null;
							// cacertPath is read only in live mode; otherwise a built-in CA
							// certificate is used.
							if(liveMode){
								cacert = SWIFTCACertificate.getSwiftCACertificate(cacertPath);
							}else{
								cacert = SWIFTCACertificate.getSISwiftCACertificate();
							}
							// verify throws if the certificate was not signed by this CA key. The
							// generic catch turns that into false.
							cert.verify(cacert.getPublicKey());
							sLogger.debug("SWIFT CA verification done successfully");
							
							//CRL check
                            String crlDPName = parseCrlDP(cert);
                            if(crlDPName == null || crlDPName.isEmpty()){
                            	sLogger.error("CRL distribution point name is null or empty");
                            	return false;
                            }
                            
	                        // Retrieve the crl information from the local map
	                        Long lastRefreshTime = null;
	                        // crlMap is static and maps each distribution point name and certificate
	                        // serial to the epoch second of the last CRL check that this certificate
	                        // passed. Within crlRefreshInterval minutes of that check, no CRL is
	                        // fetched for it and the certificate passes on the cached time alone.
	                        String crlKey = crlDPName + "/" + serialNum;
	                        // Example: with crlRefreshInterval 30, a key last stored 1,700 s ago
	                        // skips the fetch, and one stored 1,801 s ago triggers a new fetch.
	                        if(WebAccessUtil.crlMap != null){
	                            lastRefreshTime = WebAccessUtil.crlMap.get(crlKey);
	                        }
	
	                        // Get the current time
	                        Long currTime = new Date().getTime() / 1000;
	
	                        sLogger.trace("currTime         : " + currTime);
	                        sLogger.trace("lastRefreshtime  : " + lastRefreshTime);
	
	                        // Check whether thread needs to refresh
	                        if (lastRefreshTime == null || (currTime - lastRefreshTime > WebAccessUtil.crlRefreshInterval * 60)) {
								//Do CRL check
								CRLFetcher crlFetcher = new CRLFetcher(WebAccessUtil.swiftCrlUrl);
								
								// Obtain the CRL for the distribution point.
								X509CRL crl = crlFetcher.getCRL(crlDPName);
								
								if (crl == null) {
									sLogger.error("CRL Information is null for distribution point : " + crlDPName);
									return false;
								}
								
								// Validating crl
								boolean validCrl = validateCRL(crl, cacert);
								// Retrieve revoke certificate 
								X509CRLEntry entry = crl.getRevokedCertificate(cert.getSerialNumber());
								
								// Verify if crl is invalid
								if (!validCrl) {
									sLogger.error("Certificate : '"+cert.getSubjectDN()+"' , SN: "+cert.getSerialNumber()+" CRL is invalid");
									return false;
								}
								
								// Checking if the certificate is revoked or not
								if (entry != null) {
									sLogger.error("Certificate : '"+cert.getSubjectDN()+"' , SN: "+cert.getSerialNumber()+" has been revoked");
									return false;
								}
								
								// The map is created on first use. A time is stored only after the
								// CRL check passed, so a failed check is retried on the next call.
								synchronized (this) {
									if (WebAccessUtil.crlMap == null) {
										WebAccessUtil.crlMap = new HashMap<String, Long>();
									}
									WebAccessUtil.crlMap.put(crlKey, currTime);
								}
								
								sLogger.info("CRL refresh successfully done for '" + signerDn + "' serial#" + serialNum);
	                        }else{
	                            sLogger.info("CRL check successfully completed for '" + signerDn + "' serial#" + serialNum);
	                        }
	                        certChecked = true;
						}
					}
					// Reached when KeyInfo holds no X509Data or no X509Certificate inside one.
					if (!certChecked) {
						sLogger.error("No signer certificate found in KeyInfo of SAML assertion");
						return false;
					}
				} else {
					sLogger.error("Missing signature object on SAML assertion: "+authRespXml);
					return false;
				}
				// true only when a Signature element exists and at least one certificate passed
				// every check.
				return true;
			}
			// No Signature element anywhere in the document; control falls through to return
			// false.
			sLogger.error("Missing signature on SAML assertion: "+authRespXml);
		} catch (CertificateExpiredException e) {
			sLogger.error("CRL check failed due to exception: "+e.getMessage());
			e.printStackTrace();
		} catch (CertificateNotYetValidException e) {
			sLogger.error("CRL check failed due to exception: "+e.getMessage());
			e.printStackTrace();
		} catch (SAXException e) {
			sLogger.error("Invalid SAML assertion due to exception: "+e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			sLogger.error("Invalid SAML assertion due to exception: "+e.getMessage());
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			sLogger.error("Invalid SAML assertion due to exception: "+e.getMessage());
			e.printStackTrace();
		} catch (MarshalException e) {
			sLogger.error("Invalid SAML assertion due to exception: "+e.getMessage());
			e.printStackTrace();
        }catch (Exception e) {
			sLogger.error("CRL check failed due to exception: "+e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Parse CRL distribution point from certificate 
	 */
    public String parseCrlDP(X509Certificate certificate) {
    	String crlDPName = null;
        try{
            // getExtensionValue returns the extension value wrapped in a DER OCTET STRING.
            // DerValue plus getOctetString unwraps it before the extension class parses it.
            byte[] crlDPExtension = certificate.getExtensionValue("2.5.29.31");
            if (crlDPExtension != null) {
                DerValue val = new DerValue(crlDPExtension);
                CRLDistributionPointsExtension crlDistributionPoint = new CRLDistributionPointsExtension(false, val.getOctetString());
                Enumeration<String> cRLsNames = crlDistributionPoint.getElements();
                
                while (cRLsNames.hasMoreElements()) {
                    String name = cRLsNames.nextElement();
                    if (name == "points") {
                        @SuppressWarnings("unchecked")
                        List<DistributionPoint> distributionPoints = (List<DistributionPoint>) crlDistributionPoint.get(name);
                        Iterator<DistributionPoint> cRLsPoint = distributionPoints.iterator();
                        
                        while (cRLsPoint.hasNext()) {
                            DistributionPoint dp = cRLsPoint.next();
                            Iterator<GeneralName> generalName = dp.getFullName().iterator();
                            while (generalName.hasNext()) {
                                GeneralName gn = generalName.next();
                                // Only directory names are taken. If there are several, the last
                                // one wins, with all spaces removed. A point without a full name
                                // throws, and null is returned.
                                if (gn.getType() == GeneralNameInterface.NAME_DIRECTORY) {
                                	crlDPName = gn.toString().replace(" ", "");
                                }
                            }
                        }
                    }
                }
                // Returns null when the extension exists but has no directory-name distribution
                // point.
                return crlDPName;
            } 
            // Reached only when the certificate lacks the extension; parse errors go to the catch
            // instead.
            sLogger.error("Certificate: " + certificate.getSubjectDN() + " does not have CRL distribution point");
        } catch (Exception e) {
        	sLogger.error("Error occured while trying to parse CRL Distribution Point from the certificate: " + e.getMessage());
        }
		return null;
    }
	
    /**
     * Validate CRL file
     */
	private boolean validateCRL(X509CRL x509crl, X509Certificate issuerCertificate) {
		sLogger.debug("ENTERING validateCRL");

		if (issuerCertificate == null) {
			sLogger.error("Must provide issuer (CA) certificate to validate the signature");
			return false;
		}
		Date validationDate = new Date();
		
		// The CRL issuer must equal the CA subject as an X500Principal. A CRL from another issuer
		// is rejected before its signature is checked.
		if (!x509crl.getIssuerX500Principal().equals(issuerCertificate.getSubjectX500Principal())) {
			sLogger.error("The CRL must be signed by the issuer (" + issuerCertificate.getSubjectDN() + " ) but instead is signed by " + x509crl.getIssuerX500Principal());
			return false;
		}
		try {
			x509crl.verify(issuerCertificate.getPublicKey());
		} catch (Exception e) {
			sLogger.error("The signature verification for CRL cannot be performed : " + e.getMessage());
			return false;
		}
		
		// 24 hours of grace time after the current (i.e., soon to be previous)
		// update
		Date nextUpdate = x509crl.getNextUpdate() != null
				? new Date(x509crl.getNextUpdate().getTime() + 24 * HOUR) : null;
		
		sLogger.debug("Validation date          : " + validationDate);
		sLogger.debug("CRL next update (+24hrs) : " + nextUpdate);

		if ((x509crl.getNextUpdate() != null) && validationDate.after(nextUpdate) ) {
			sLogger.error("Retrieved CRL is old");
			return false;
		}
		
		// getKeyUsage returns null when the CA certificate has no KeyUsage extension, so that case
		// is rejected before the array is indexed.
		if (null == issuerCertificate.getKeyUsage()) {
			sLogger.error("No KeyUsage extension for CRL issuing certificate");
			return false;
		}
		// bit 6 is cRLSign
		if (false == issuerCertificate.getKeyUsage()[6]) {
			sLogger.error("CRLSign bit not set for CRL issuing certificate");
			return false;
		}
		return true;
	}
	    
    /**
     * Validate idp url Domain
     */
	public boolean validateDomain(Response authresp, URL idpDomain) {
		sLogger.debug("ENTERING validateDomain");
		try{
			String issuerUrl = authresp.getIssuer() != null ? authresp.getIssuer().getValue() : null;
			if(issuerUrl == null){
				return false;
			}
			
			// Resolving "/" against the issuer URL keeps a non-default port, so the same host on
			// different ports does not match.
			URL issuerDomain = new URL(new URL(issuerUrl), "/");
			String issuerUrlDomain = issuerDomain.toString();
			String idpUrlDomain = new URL(idpDomain, "/").toString();
			
			sLogger.trace("Issuer Domain : "+issuerUrlDomain);
			sLogger.trace("IdP Domain    : "+idpUrlDomain);
			
			if( !(issuerUrlDomain.equalsIgnoreCase(idpUrlDomain)) ){
				return false;
			}
			return true;
		} catch (MalformedURLException e) {
			sLogger.error("Invalid SAML assertion due to exception: "+e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			sLogger.error("Invalid SAML assertion due to exception: "+e.getMessage());
			e.printStackTrace();
		}
		return false;
	}
	
    /**
     * Validate AudienceDomain
     */
	public boolean validateAudienceDomain(String audience, String issuerUrl, String reqAssertionUrl){
		sLogger.debug("ENTERING validateAudienceDomain");
		try{
			// Any null argument fails at once, so an assertion with no audience never passes.
			if(issuerUrl == null || audience == null || reqAssertionUrl == null){
				return false;
			}
			
			URL issuerDomain = new URL(new URL(issuerUrl), "/");
			String issuerUrlDomain = issuerDomain.toString();
			
			URL audienceDomain = new URL(new URL(audience), "/");
			String audienceUrlDomain = audienceDomain.toString();
			
			URL reqAssertDomain = new URL(new URL(reqAssertionUrl), "/");
			String reqAssertUrlDomain = reqAssertDomain.toString();
			
			sLogger.trace("Issuer   Domain      : "+issuerUrlDomain);
			sLogger.trace("Audience Domain      : "+audienceUrlDomain);
			sLogger.trace("Assertion Url Domain : "+reqAssertUrlDomain);

			//Audience and request assertion url domain are the same
			if( (reqAssertUrlDomain.equalsIgnoreCase(audienceUrlDomain)) ){
				return true;
			}
			//Otherwise audience and issuer url domain should be the same
			if( !(issuerUrlDomain.equalsIgnoreCase(audienceUrlDomain)) ){
				return false;
			}
			return true;
		} catch (MalformedURLException e) {
			sLogger.error("Invalid SAML assertion due to exception: "+e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			sLogger.error("Invalid SAML assertion due to exception: "+e.getMessage());
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Get subjectDN from the SAML Response
	 */
	public String getSubjectDN(Response authresp) {
		sLogger.debug("ENTERING getSubjectDN");
		
		try{
			List<Object> assertions = authresp.getAssertionsAndEncryptedAssertions();
			Iterator<Object> j = assertions.iterator();
			String subjectDN = null;
			while (j.hasNext()) {
				Object assertion = j.next();
				if (assertion instanceof Assertion) {
					List<Object> childs = ((Assertion) assertion)
							.getStatementsAndAuthnStatementsAndAuthzDecisionStatements();
					Iterator<Object> i = childs.iterator();
					while (i.hasNext()) {
						Object child = i.next();
						if (child instanceof AttributeStatement) {
							List<Object> attributes = ((AttributeStatement) child).getAttributesAndEncryptedAttributes();
							Iterator<Object> k = attributes.iterator();
							while (k.hasNext()) {
								Object attribute_obj = k.next();
								if (attribute_obj instanceof Attribute) {
									String name = ((Attribute) attribute_obj).getName(); 
									if ("SubjectDN".equals(name)) {
										// An empty value list throws here, and the catch returns
										// null.
										subjectDN = ((Attribute) attribute_obj).getAttributeValues().get(0).toString();
										sLogger.debug("Subject DN : "+subjectDN);
										return subjectDN;
									}else if("AuthnContextInfo".equals(name)){
										// The attribute value must be a DOM Element, or the cast
										// throws and null is returned. The lookup uses the
										// prefixed tag name, so another prefix would not match.
										Element ctxInfo = (Element) ((Attribute) attribute_obj).getAttributeValues().get(0);
										NodeList list = ctxInfo.getElementsByTagName(
												"Sw:AuthnContextInfo");
										if (list != null) {
											Node authn = list.item(0);
											if (authn != null) {
												NodeList elementNodes = authn
														.getChildNodes();
												for (int p = 0; p < elementNodes
														.getLength(); p++) {
													Node n = elementNodes
															.item(p);
													if (n.getNodeType() == Node.ELEMENT_NODE) {
														if ("SubjectDN"
																.equalsIgnoreCase(n.getLocalName())) {
															subjectDN = n.getTextContent();
															if (subjectDN != null
																	&& !subjectDN.isEmpty()) {
																sLogger.debug("Subject DN : "+subjectDN);
																return subjectDN;
															}
														}
													}
												}
											}else{
												sLogger.info("Subject DN is empty ( authn )");
											}
										}else{
											sLogger.info("Subject DN is empty ( list )");
										}
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			sLogger.error("Exception while retrieving the SubjectDN : "+ e.getMessage());
			return null;
		}
		return null;
	}
	
	/**
	 * Get SAML UID from response
	 */
	public String getSAMLUid(Response authresp) {
		sLogger.debug("ENTERING getSAMLUid");
		List<Object> assertions = authresp.getAssertionsAndEncryptedAssertions();
		Iterator<Object> i = assertions.iterator();
		while (i.hasNext()) {
			Object assertion = i.next();
			if (assertion instanceof Assertion) {
				String uid = ((Assertion) assertion).getSubject().getNameID().getValue();
				if(uid != null && !uid.isEmpty()){
					return uid;
				}
			}
		}
		return "";
	}
	
    /**
     * Validate saml request id sent to IdP and the ACS url
     */
	private boolean isSAMLIdValid(String samlRequestId, String authDestination, String recipient,
			String audience) {
		sLogger.debug("ENTERING isSAMLIdValid");
		try{
			HashMap<String, String> samlInfoMap = SAMLIdMap.getInstance().getSAMLIdMap().get(samlRequestId);
			
			if(samlInfoMap == null || samlInfoMap.isEmpty()){
				sLogger.error("SAML Request ID is not present in the context");
				return false;
			}
			
			String idCreateTime = samlInfoMap.get(SAML_TimeStamp);
			String reqAssertionUrl = samlInfoMap.get(SAML_AssertionConsumerUrl);
			
			sLogger.debug("CreateTime : "+idCreateTime+" , Assertion Url : "+reqAssertionUrl);
			
			// When a field is missing the ID is not deleted, so it stays in the map.
			if(idCreateTime == null || reqAssertionUrl == null || idCreateTime.isEmpty() || reqAssertionUrl.isEmpty()){
				sLogger.error("SAML Request CreateTime or AssertionConsumer Url is not present in the infoMap");
				return false;
			}else{
				//After getting the required fields, delete the samlId from map. No operation on this samlRequestId after this.
				SAMLIdMap.getInstance().deleteSAMLId(samlRequestId);
			}

			//Validate recipient and Destination of the Response
			if( authDestination == null || !(reqAssertionUrl.equals(authDestination)) || !(authDestination.equals(recipient)) ){
				sLogger.error("SAML Response SubjectConfirmationData Recipient is not matching with assertion consumer service URL");
				return false;
			}
			
			//Validate Audience
			if( !(validateAudienceDomain(audience, authDestination, reqAssertionUrl)) ){
				sLogger.error("SAML Assertion Conditions Audience domain did not match with Issuer URL domain");
				return false;
			}
			
			return true;
		}catch (Exception e) {
			sLogger.error("Exception while validating the samlRequestId"); 
			return false;
		}
	}
				
	/**
	 * This function will Compress and Base64 encode SAML message
	 */
	public String zipBase64Encode(String samlRequest) {
		sLogger.debug("Deflating and Base64 encoding SAML message");
		try{
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
	
			// nowrap = true produces raw DEFLATE data with no zlib header or checksum.
			Deflater deflater = new Deflater(Deflater.DEFLATED, true);
			DeflaterOutputStream deflaterStream = new DeflaterOutputStream(bytesOut, deflater);
			deflaterStream.write(samlRequest.getBytes("UTF-8"));
			// finish() flushes the remaining compressed bytes into bytesOut. Reading bytesOut
			// before it would truncate the output. end() then frees the deflater's native memory.
			deflaterStream.finish();
			deflater.end();
			// DONT_BREAK_LINES yields a single line, unlike base64Encode, whose MIME output is
			// split every 76 characters.
			return Base64.encodeBytes(bytesOut.toByteArray(), Base64.DONT_BREAK_LINES);
		}catch (Exception e) {
			sLogger.error("Unable to DEFLATE and Base64 encode SAML message : "+e.getMessage());
		}
		return null;
	}
}
