/*
 * Checks an XML digital signature inside a string, such as a SAML assertion. The text is parsed
 * into a namespace-aware DOM, the first Assertion element gets its ID attribute registered as an
 * XML ID, and then the first Signature element is unmarshalled and validated, using the key
 * selector given to the validation context. The result is true only when core validation, the
 * signature value and every reference all pass, and any exception is logged and turns into false.
 */
package com.ellaria.webaccess;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SignatureHelper {

	private static Logger sLogger = Logger.getLogger(SignatureHelper.class.getName());

	/**
	 * Never throws: a missing signature, failed validation or any exception gives false, and even
	 * a null xml ends as false through the generic catch.
	 */
	public boolean verifySignature(String xml) {
		sLogger.debug("ENTERING verifySignature xml : " + xml);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required because both element lookups and the signature API match
		// elements by namespace URI.
		dbf.setNamespaceAware(true);
		dbf.setIgnoringElementContentWhitespace(true);
		boolean valid = false;


		try {
			// Reject DOCTYPE declarations to prevent external entity resolution.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

			// Register the Assertion's ID attribute so the signature reference resolves.
			NodeList assertionList = doc.getElementsByTagNameNS("*", "Assertion");
			// Only the first Assertion in document order is registered; without this a reference
			// such as "#id" would not resolve and validation would fail or throw.
			if (assertionList.getLength() > 0) {
				((Element)assertionList.item(0)).setIdAttributeNS(null, "ID", true);
			} 
			// Find Signature element
			NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
			if (nl.getLength() == 0) {
				sLogger.error("Signature verification failed due to no signature found in " + xml);
				return false;
			}
			sLogger.trace("Signature Node found");
			// Only the first Signature element is validated, and any later ones are ignored.
			DOMValidateContext valContext = new DOMValidateContext(new X509KeySelector(), nl.item(0));
			XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
			XMLSignature signature = factory.unmarshalXMLSignature(valContext);

			sLogger.trace("created the signature");
			boolean coreValidity = signature.validate(valContext);
			// The signature value is checked again apart from core validation so that each result
			// can be logged separately when validation fails.
			boolean sv = signature.getSignatureValue().validate(valContext);
			valid = sv&&coreValidity;
			
			if (!valid) {
			    // Check core validation status
			    sLogger.info("Verify: Core validity="+coreValidity);

			    // Check signature validation status
			    sLogger.info("Verify: Signature validity="+sv);
			}

			// Check the validation status of each Reference.
			Iterator<Reference> i = signature.getSignedInfo().getReferences().iterator();
			// Every reference is validated and logged with its index, even after a failure, so the
			// log shows which one broke; once any result is false, valid stays false.
			for (int j=0; i.hasNext(); j++) {
				boolean refValid =
						i.next().validate(valContext);
				sLogger.debug("Verify: ref["+j+"] validity="+refValid);
				valid = valid&&refValid;
			}	
			return valid;
		} catch (XMLSignatureException e) {
			sLogger.error("Signature verification failed due to XMLSignatureException: " + e.getMessage());
			e.printStackTrace();
			//TODO log this!!
			if (e.getCause() != null) {
				e.getCause().printStackTrace();
			}
		} catch (SAXException e) {
			sLogger.error("Signature verification failed due to SAXException: " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			sLogger.error("Signature verification failed due to IOException: " + e.getMessage());
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			sLogger.error("Signature verification failed due to ParserConfigurationException: " + e.getMessage());
			e.printStackTrace();
		} catch (MarshalException e) {
			sLogger.error("Signature verification failed due to MarshalException: " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			sLogger.error("Signature verification failed due to exception: " + e.getMessage());
			e.printStackTrace();
		}
		// Reached only from the catch blocks above.
		return false;
	}

}
