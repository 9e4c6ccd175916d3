package com.ellaria.webaccess;

import com.ellaria.obidp.xml.saml2p.Response;

/** Contains the SAML Authentication response */
public class SAMLResponse 
{		
	/**
	 * The same response in three forms. The constructor is package-private and there are no
	 * setters, so the fields never change after creation.
	 */
	private String encodedResponse;
	private String responseXml;
	private Response responseObj;
	
	/** Constructor */
	SAMLResponse (String encodedResponse, String responseXml, Response responseObj) {	 
		
		this.encodedResponse = encodedResponse;
		this.responseXml = responseXml;
		this.responseObj = responseObj;
	}
		
	/**
	 * Returns the Encoded Authentication Response
	 * @return String
	 */
	public String getEncodeResponse() {
		return encodedResponse;
	}
	
	/**
	 * Returns the Authentication Response in XML String format
	 * @return String
	 */
	public String getResponseXml() {
		return responseXml;
	}
	
	/**
	 * Returns the Authentication Response in Response Object
	 * @return Response
	 */
	public Response getResponseObj() {
		return responseObj;
	}
	
}
