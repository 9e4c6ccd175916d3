package com.ellaria.webaccess;

import com.ellaria.obidp.xml.saml2p.Response;
import com.ellaria.timer.IdpSAMLIdRefreshBean;
import com.ellaria.webaccess.exception.DTKException;
import com.ellaria.webaccess.exception.InitException;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The library's entry for a service provider. Made from a WebAccessUtilConfig, it sets the shared
 * settings below, starts the SAML id expiry timer, and checks the SAML responses that an IdP posts.
 * The caller registers each request's ID in SAMLIdMap before it sends the request.
 */
public class WebAccessUtil {

	/**
	 * CRL distribution point name + "/" + certificate serial -> epoch second of the last CRL check
	 * that the certificate passed; IdpHelper creates it on its first pass.
	 */
	public static Map<String, Long> crlMap = null;
	/** Minutes a passed CRL check is trusted. */
	public static int crlRefreshInterval;
	public static String swiftCrlUrl;
	public static List<String> webconnurls;
	/** Minutes a registered SAML request id is kept. */
	public static int samlIdExpiry;

	private final WebAccessUtilConfig config;

	public WebAccessUtil(WebAccessUtilConfig config) throws InitException {
		this.config = config;
		crlRefreshInterval = config.getCrlRefreshIntervalMins();
		swiftCrlUrl = config.getSwiftCrlUrl();
		webconnurls = Arrays.asList(config.getWebConnectorUrl1(), config.getWebConnectorUrl2());
		samlIdExpiry = config.getSamlIdExpiryIntervalMins();
		IdpSAMLIdRefreshBean.getInstance().start(config.getSamlRefreshIntervalMins());
	}

	/**
	 * Checks the Base64 SAML response that an IdP posted: the assertion's signature, the signer
	 * certificate and its CRL, the status, and the subject and conditions.
	 *
	 * @throws DTKException naming the check that failed
	 */
	public SAMLResponse processAuthResponse(String encodedResponse) throws DTKException {
		IdpHelper helper = new IdpHelper();
		String xml;
		try {
			xml = helper.base64Decode(encodedResponse);
		} catch (Exception e) {
			throw new DTKException("PDIPTL801", "SAML response is not Base64 encoded", null, e);
		}
		if (!helper.verifyAssertionSignature(xml)) {
			throw new DTKException("PDIPTL803", "SAML assertion signature is not valid");
		}
		if (!helper.validateIdpCertAndCheckCRL(xml, config.isLiveMode(), config.getSwiftCAcertPath())) {
			throw new DTKException("PDIPTL805", "IdP certificate or its CRL check is not valid");
		}
		Response response;
		try {
			response = helper.processIdpResponse(xml);
		} catch (Exception e) {
			throw new DTKException("PDIPTL807", "SAML response cannot be parsed", null, e);
		}
		if (!helper.isAuthResponseSuccessful(response)) {
			throw new DTKException("PDIPTL809", "SAML response status is not Success: "
					+ helper.getErrorDetailsFromResponse(xml));
		}
		if (!helper.validateSubjectAndConditions(response, config.getMaxClockSkew(), config.getLifeTime())) {
			throw new DTKException("PDIPTL811", "SAML response subject or conditions are not valid");
		}
		return new SAMLResponse(encodedResponse, xml, response);
	}
}
