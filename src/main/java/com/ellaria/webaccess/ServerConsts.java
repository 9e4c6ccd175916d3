/*
 * Interface used as a holder of shared constants, all implicitly public static final, so callers
 * read them as ServerConsts.NAME or by implementing the interface. They group the identity
 * provider endpoints and binding, the attribute and node names looked up in its responses, schema
 * file names, request parameter keys, and a PEM certificate held as bytes that
 * SWIFTCACertificate.getSISwiftCACertificate parses.
 */
package com.ellaria.webaccess;

/**
 * The ServerConsts class holds string constants passed between the VAN / B / WSP
 * and the Service Provider i.e Business Application Components. These constants 
 * are used as configurations for SAML requests sent to the IdP https interface to 
 * solicit the validation, auth of a Party from its IdP / Swift IdP.
 *
 * 
 */
public interface ServerConsts {

	/**
	 * Endpoint for the HTTP-POST binding; IDP_REDIRECT below is the matching endpoint for the
	 * redirect binding.
	 */
	String IDP_POST = "https://idp.swiftnet.sipn.ellaria.com/idp/profile/SAML2/POST/SSO";
	String IDP_REDIRECT = "https://idp.swiftnet.sipn.ellaria.com/idp/profile/SAML2/Redirect/SSO";
	String IDP_PROTOCOL_BINDING = "urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST";
	String IDP_RESP_SUBJECTDN_ATTR = "SubjectDN";
	/**
	 * IDP_RESP_AUTHCTX_INFO and IDP_RESP_AUTHCONTEXT hold the same text, so editing one does not
	 * change the other.
	 */
	String IDP_RESP_AUTHCTX_INFO = "AuthnContextInfo";
	String IDP_RESP_AUTHCONTEXT = "AuthnContextInfo";
	/**
	 * Same value as SAML_AUTHN_CONTEXT_NODE but written as a literal, so it will not follow a
	 * change to SAML_AUTHN_CONTEXT_NODE_NAME.
	 */
	String IDP_RESP_AUTHCONTEXT_NODE = "Sw:AuthnContextInfo";
	String IDP_VERSION = "2.0";
	String NR_REQ_CHECKBOX = "NRRequest";
	
	String SAML_AUTHN_CONTEXT_NODE_NAME = "AuthnContextInfo";
	/**
	 * Built from the name at initialisation, giving "Sw:AuthnContextInfo"; SAML_IDENTITY_NODE
	 * gives "Sw:IdentityInfo" the same way.
	 */
	String SAML_AUTHN_CONTEXT_NODE = "Sw:" + SAML_AUTHN_CONTEXT_NODE_NAME;
	String SAML_IDENTITY_NODE_NAME = "IdentityInfo";
	String SAML_IDENTITY_NODE = "Sw:" + SAML_IDENTITY_NODE_NAME;
	/**
	 * Status code URI a response must carry to count as successful.
	 */
	String IDP_AUTH_RESPONSE_SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";
	/**
	 * The only int here; its unit is not stated in this interface.
	 */
	int DEFAULT_TOLERANCE = 300;
  /**
   * Distinguished name in lowercase attribute form; any comparison against it depends on the exact
   * spelling and case used.
   */
  String IDP_SIGNER_DN = "cn=swiftidp,o=swift,o=swift";
  
  /**
   * Schema file names are given without a directory, so the loader decides where they are found.
   */
  String SWNR_SCHEMA = "SwNR.01.xsd";
  String SWDTK_SCHEMA = "SwDTK.01.xsd";
  
  /**
   * Short keys for a timestamp and the assertion consumer URL.
   */
  String SAML_TimeStamp = "TimeStamp";
  String SAML_AssertionConsumerUrl = "ACS";
  
	// The SI CA Certificate value
	byte[] DATA_CERT_SWIFT_CA_TEST_SI_ONLY = 
			new StringBuilder()
			.append("-----BEGIN CERTIFICATE-----                                     ").append("\n")
			.append("MIIDkDCCAnigAwIBAgIEOrmzHzANBgkqhkiG9w0BAQUFADAQMQ4wDAYDVQQKEwVT").append("\n")
			.append("V0lGVDAeFw0wMjA2MTEwOTMzNTVaFw0yMjA2MTExMDAzNTVaMBAxDjAMBgNVBAoT").append("\n")
			.append("BVNXSUZUMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAt93UtPcXUWZq").append("\n")
			.append("RXTbeBrfq/F0aAyztrW8lljsRa9gP/9t6Ys58Pa4jOPQKpt6+11JyqwDYJCe2qDv").append("\n")
			.append("3r8E+7xeFLhiJCU7R1QHylsbCAX+rWHS+92SXv273OhQhoKCcMtkoaqzJEvkucvB").append("\n")
			.append("g1BVGCYRAZpL3SiavMlKe0jbSJhybeYwMDjttWnUP3xy1Afdc3KExorkPZ/H8rIN").append("\n")
			.append("Dg5mb6RjwGIoOMq4VsZNk0rEf2N7tWNfwHcM2SaIWG97j0Azs7wyl0XGQjyR9PF+").append("\n")
			.append("X/YvmqeQ71RWJ5RK8eCLOqATqug5usG5mKsD55+mt0hX22QvK2d2YF9Tb3gogH0S").append("\n")
			.append("L7HtpSCrBwIDAQABo4HxMIHuMBEGCWCGSAGG+EIBAQQEAwIABzAyBgNVHR8EKzAp").append("\n")
			.append("MCegJaAjpCEwHzEOMAwGA1UEChMFU1dJRlQxDTALBgNVBAMTBENSTDEwKwYDVR0Q").append("\n")
			.append("BCQwIoAPMjAwMjA2MTEwOTMzNTVagQ8yMDIyMDYxMTEwMDM1NVowCwYDVR0PBAQD").append("\n")
			.append("AgEGMB8GA1UdIwQYMBaAFI+vVryAd6P9ntKJg5j+mMcgZSPMMB0GA1UdDgQWBBSP").append("\n")
			.append("r1a8gHej/Z7SiYOY/pjHIGUjzDAMBgNVHRMEBTADAQH/MB0GCSqGSIb2fQdBAAQQ").append("\n")
			.append("MA4bCFY1LjA6NC4wAwIEkDANBgkqhkiG9w0BAQUFAAOCAQEAZMX2/dDu8bJKcz0J").append("\n")
			.append("to70yNc2pU7dMqPYg3brtVUyxG3FiFlOwM8zQPctI2zv7mg8AugaQGpDS6eje6gX").append("\n")
			.append("JYMjLpemUpyfaJdb3dQPKT6BotncGp/yPUMuqHXBURr0/tT0GnHmFpc800ivia1z").append("\n")
			.append("DjXDuGVEjfI2REXEzOgPug5wbpHU7Jm8rhG8JFaGXW78MqYn41Ju2bNdt1wGwD1m").append("\n")
			.append("JJjIv4hA+x0XvxhBoa88MYph8Ozl6vHGsg2DKRF1gcUxqpBf3CeROx7EeiMIgQQ+").append("\n")
			.append("wWqaUQmXiIonf6NSe9M3Rusblld8Mlxa5HBIcMC21Ar83sIUoqke9TN3z1RmZRkO").append("\n")
			.append("3ustQQ==").append("\n")
			.append("-----END CERTIFICATE-----                                       ")
			.toString()
			.getBytes();

}
