package com.ellaria.webaccess;

import com.ellaria.obidp.xml.saml2p.Response;
import com.ellaria.obidp.xml.swdtk01.ValidationResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads the SAML and validation documents through their JAXB bindings.
 */
public class XMLHelper {

	public Response parseAuthResponse(String xml) throws JAXBException, IOException {
		return parse(xml, Response.class);
	}

	public ValidationResponse parseValidationResponse(String xml) throws JAXBException, IOException {
		return parse(xml, ValidationResponse.class);
	}

	/**
	 * Unmarshals a document whose root element is bound to type. A document that is not well
	 * formed, or that has a DOCTYPE, throws IOException; another root element throws JAXBException.
	 */
	public <T> T parse(String xml, Class<T> type) throws JAXBException, IOException {
		Document doc;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// Reject DOCTYPE declarations, as SignatureHelper does, so that no entity is resolved.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException(e);
		}
		Object root = JAXBContext.newInstance(type).createUnmarshaller().unmarshal(doc);
		if (!type.isInstance(root)) {
			throw new JAXBException("Not a " + type.getSimpleName() + " document");
		}
		return type.cast(root);
	}
}
