/*
 * SAML plumbing for the local IdP. It decodes an incoming AuthnRequest from deflated or plain
 * Base64 into the JAXB AuthnRequest and loads the signing key from a JKS file. It then builds the
 * answering Response as a DOM, signs its assertion and returns the whole document Base64-encoded.
 * createAuthnResponse reads the request's ID, Issuer and AssertionConsumerServiceURL, so the
 * request is parsed first, and its key argument has the form getKeyEntry returns. All members are
 * static and keep no state between calls.
 */
package com.ellaria.sanctions.localidp;

import com.ellaria.obidp.xml.saml2p.AuthnRequest;
import com.ellaria.webaccess.IdpHelper;
import com.ellaria.webaccess.ServerConsts;
import com.ellaria.webaccess.Util;
import com.ellaria.webaccess.XMLHelper;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.bind.JAXBException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SAML helpers of the local IdP: reading the AuthnRequest, and writing the signed Response that
 * answers it.
 */
public class LocalIdPUtil {

	private static final Logger LOG = LogManager.getLogger(LocalIdPUtil.class);

	/**
	 * The only binding value. createAuthnResponse uses it solely in its debug log line.
	 */
	public enum SAMLBinding {
		POST
	}

	private static final String SAML2 = "urn:oasis:names:tc:SAML:2.0:assertion";
	private static final String SAML2P = "urn:oasis:names:tc:SAML:2.0:protocol";
	/**
	 * Namespace of every Sw: element placed in the attribute values.
	 */
	private static final String SW01 = "urn:swift:saml:Sw.01";
	/**
	 * The namespace DOM requires for xmlns: declarations set through setAttributeNS; any other
	 * namespace there causes a NAMESPACE_ERR.
	 */
	private static final String XMLNS = "http://www.w3.org/2000/xmlns/";
	/** Seconds a response may be used after it is issued. */
	private static final int RESPONSE_LIFETIME = 5 * 60;

	/**
	 * Undoes deflateAndBase64Encode.
	 */
	public static String base64DecodeAndInflate(String encoded) throws IOException {
		byte[] deflated;
		try {
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
			// so wrapped input still decodes. Malformed input is reported as IOException, the same
			// type an inflate failure gives.
			deflated = Base64.getMimeDecoder().decode(encoded);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
		// Inflater(true) expects raw deflate data with no zlib header or checksum. Data it cannot
		// inflate throws ZipException, which is an IOException.
		try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(deflated), new Inflater(true))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static String deflateAndBase64Encode(String message) {
		return new IdpHelper().zipBase64Encode(message);
	}

	public static AuthnRequest parseAuthRequest(String xml) throws JAXBException, IOException {
		return new XMLHelper().parse(xml, AuthnRequest.class);
	}

	/**
	 * Reads an AuthnRequest given as plain (not deflated) Base64.
	 */
	public static AuthnRequest parseEncodedAuthRequest(String encoded) throws JAXBException, IOException {
		// Unlike base64DecodeAndInflate, bad Base64 here surfaces as the decoder's
		// IllegalArgumentException rather than IOException.
		return parseAuthRequest(new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8));
	}

	/**
	 * The entry alias of the JKS file jks, whose key password is the store password; null when it
	 * cannot be read or is not a private key.
	 */
	public static KeyStore.PrivateKeyEntry getKeyEntry(String jks, String alias, String password) {
		// A missing file, a null or wrong password, or an entry that is not a private key throws,
		// and the catch logs it and returns null. An unknown alias makes getEntry return null,
		// which passes the cast and is returned without a log line.
		try (InputStream is = new FileInputStream(jks)) {
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(is, password.toCharArray());
			return (KeyStore.PrivateKeyEntry) ks.getEntry(alias,
					new KeyStore.PasswordProtection(password.toCharArray()));
		} catch (Exception e) {
			LOG.error("Cannot read the key " + alias + " of " + jks, e);
			return null;
		}
	}

	/**
	 * Answers request with a Base64 SAML 2.0 Response whose assertion, signed with key, names the
	 * user: NameID suid, AuthnContextInfo (network, dn, policyOID) and IdentityInfo (bic, userName,
	 * roles). It is posted to the request's AssertionConsumerServiceURL, for the request's Issuer.
	 */
	public static String createAuthnResponse(AuthnRequest request, String issuer, SAMLBinding binding,
			String policyOID, String network, String suid, String dn, String userName, String bic,
			List<String> roles, KeyStore.PrivateKeyEntry key) throws Exception {
		// A new SimpleDateFormat is made per call because it is not thread-safe. The UTC zone is
		// what makes the literal Z suffix true.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		long now = System.currentTimeMillis();
		String issueInstant = format.format(new Date(now));
		// RESPONSE_LIFETIME is in seconds, so it is scaled in long arithmetic: 300 s becomes now +
		// 300000 ms. The same value bounds both the Conditions and the SubjectConfirmationData.
		String notOnOrAfter = format.format(new Date(now + RESPONSE_LIFETIME * 1000L));
		String acs = request.getAssertionConsumerServiceURL();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		// The Response becomes the document root; add appends directly to the Document when given
		// one.
		Element response = add(doc, SAML2P, "samlp:Response", null);
		// Both prefixes are declared once on the root, which puts them in scope for every element
		// below it, including the signed assertion.
		response.setAttributeNS(XMLNS, "xmlns:samlp", SAML2P);
		response.setAttributeNS(XMLNS, "xmlns:saml", SAML2);
		// The Response and the assertion get separate random IDs; only the assertion's ID is
		// referenced by the signature.
		response.setAttribute("ID", Util.getRandomId(33));
		// Echoes the request ID so the service provider can match this answer to the request it
		// registered, as ExampleServiceProvider does through SAMLIdMap.
		response.setAttribute("InResponseTo", request.getID());
		response.setAttribute("Version", ServerConsts.IDP_VERSION);
		response.setAttribute("IssueInstant", issueInstant);
		response.setAttribute("Destination", acs);
		add(response, SAML2, "saml:Issuer", issuer);
		// This method has no failure path, so the status code is always the success constant.
		add(add(response, SAML2P, "samlp:Status", null), SAML2P, "samlp:StatusCode", null)
				.setAttribute("Value", ServerConsts.IDP_AUTH_RESPONSE_SUCCESS);

		// add only appends, so the assertion's children are created in schema order: Issuer,
		// Subject, Conditions, AuthnStatement, AttributeStatement.
		Element assertion = add(response, SAML2, "saml:Assertion", null);
		String assertionId = Util.getRandomId(33);
		assertion.setAttribute("ID", assertionId);
		// Registering ID as a DOM ID attribute lets the signer resolve the "#" + assertionId
		// reference; without it, dereferencing fails during sign.
		assertion.setIdAttribute("ID", true);
		assertion.setAttribute("IssueInstant", issueInstant);
		assertion.setAttribute("Version", ServerConsts.IDP_VERSION);
		add(assertion, SAML2, "saml:Issuer", issuer);
		Element subject = add(assertion, SAML2, "saml:Subject", null);
		add(subject, SAML2, "saml:NameID", suid);
		Element confirmation = add(subject, SAML2, "saml:SubjectConfirmation", null);
		confirmation.setAttribute("Method", "urn:oasis:names:tc:SAML:2.0:cm:bearer");
		Element confirmationData = add(confirmation, SAML2, "saml:SubjectConfirmationData", null);
		// Without a NotBefore, the subject confirmation is bounded only by notOnOrAfter, five
		// minutes after issue.
		confirmationData.setAttribute("NotOnOrAfter", notOnOrAfter);
		confirmationData.setAttribute("Recipient", acs);
		confirmationData.setAttribute("InResponseTo", request.getID());
		Element conditions = add(assertion, SAML2, "saml:Conditions", null);
		conditions.setAttribute("NotBefore", issueInstant);
		conditions.setAttribute("NotOnOrAfter", notOnOrAfter);
		// The Audience is the request's Issuer value, which limits the assertion to the requesting
		// service provider. A request without an Issuer makes getValue be called on null, which
		// throws NullPointerException.
		add(add(conditions, SAML2, "saml:AudienceRestriction", null), SAML2, "saml:Audience",
				request.getIssuer().getValue());
		Element authnStatement = add(assertion, SAML2, "saml:AuthnStatement", null);
		authnStatement.setAttribute("AuthnInstant", issueInstant);
		add(add(authnStatement, SAML2, "saml:AuthnContext", null), SAML2, "saml:AuthnContextClassRef",
				"urn:oasis:names:tc:SAML:2.0:ac:classes:unspecified");
		Element attributes = add(assertion, SAML2, "saml:AttributeStatement", null);
		// The first attribute, named by SAML_AUTHN_CONTEXT_NODE_NAME, carries Network, SubjectDN
		// and PolicyOID. The second, named by SAML_IDENTITY_NODE_NAME, carries Institution,
		// Username and an RBACDescriptor.
		Element authnContextInfo = addSwAttribute(attributes, ServerConsts.SAML_AUTHN_CONTEXT_NODE_NAME);
		add(authnContextInfo, SW01, "Sw:Network", network);
		add(authnContextInfo, SW01, "Sw:SubjectDN", dn);
		add(authnContextInfo, SW01, "Sw:PolicyOID", policyOID);
		Element identityInfo = addSwAttribute(attributes, ServerConsts.SAML_IDENTITY_NODE_NAME);
		add(identityInfo, SW01, "Sw:Institution", bic);
		add(identityInfo, SW01, "Sw:Username", userName);
		Element roleList = add(add(identityInfo, SW01, "Sw:RBACDescriptor", null), SW01, "Sw:Roles", null);
		// One Sw:Role is written per entry, in list order. An empty list leaves an empty Sw:Roles
		// element; a null list throws NullPointerException.
		for (String role : roles) {
			add(roleList, SW01, "Sw:Role", role);
		}

		// Enveloped signature of the assertion, after its Issuer, with the signer certificate.
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		// The reference selects the assertion by its ID. The enveloped transform drops the
		// Signature element from the digest input, which is needed because the signature sits
		// inside the element it signs. Exclusive c14n then makes the digest independent of
		// namespace declarations inherited from the Response.
		Reference reference = fac.newReference("#" + assertionId,
				fac.newDigestMethod(DigestMethod.SHA256, null),
				Arrays.asList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
						fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)),
				null, null);
		// SignedInfo is canonicalized with exclusive c14n and signed with RSA-SHA256, so key must
		// hold an RSA private key.
		SignedInfo signedInfo = fac.newSignedInfo(
				fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Collections.singletonList(reference));
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		// The signer's certificate is embedded as X509Data, letting the receiver see which
		// certificate made the signature.
		KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(
				kif.newX509Data(Collections.singletonList(key.getCertificate()))));
		// Passing subject as the next sibling inserts ds:Signature immediately before Subject.
		// Signing has to be the last change to the assertion, because any later edit would no
		// longer match the digest.
		fac.newXMLSignature(signedInfo, keyInfo).sign(new DOMSignContext(key.getPrivateKey(), assertion, subject));

		StringWriter xml = new StringWriter();
		// The default identity transformer serializes the whole document, signature included,
		// without adding indentation. Added whitespace inside the assertion would change its
		// canonical form.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
		LOG.debug("SAML response for " + suid + " (" + binding + "): " + xml);
		// The XML is Base64-encoded without deflating, which is the form the POST binding carries.
		return Base64.getEncoder().encodeToString(xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Adds a saml:Attribute named name whose value is an Sw:name element, and returns that element.
	 */
	private static Element addSwAttribute(Element statement, String name) {
		// With name N this builds saml:Attribute Name="N", containing saml:AttributeValue,
		// containing Sw:N, and returns the Sw:N element for callers to fill.
		Element attribute = add(statement, SAML2, "saml:Attribute", null);
		attribute.setAttribute("Name", name);
		Element value = add(add(attribute, SAML2, "saml:AttributeValue", null), SW01, "Sw:" + name, null);
		// Declaring xmlns:Sw on the value element puts the Sw prefix in scope for every child
		// added under it.
		value.setAttributeNS(XMLNS, "xmlns:Sw", SW01);
		return value;
	}

	private static Element add(Node parent, String namespace, String qualifiedName, String text) {
		// The Document itself is accepted as parent so the root element can be created; any other
		// node supplies its owner document.
		Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		Element element = doc.createElementNS(namespace, qualifiedName);
		// A null text leaves the element without text content, which is how the container elements
		// are built.
		if (text != null) {
			element.setTextContent(text);
		}
		// Appending means children appear in call order, so callers must add them in the order the
		// schema requires.
		parent.appendChild(element);
		return element;
	}
}
