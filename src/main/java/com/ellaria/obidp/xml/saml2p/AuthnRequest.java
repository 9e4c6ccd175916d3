/*
 * Binds samlp:AuthnRequest. The Issuer and the ID, Version, IssueInstant and Destination
 * attributes come from RequestAbstractType; this class adds AssertionConsumerServiceURL and
 * ProtocolBinding.
 */
package com.ellaria.obidp.xml.saml2p;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthnRequestType")
@XmlRootElement(name = "AuthnRequest")
public class AuthnRequest
    extends RequestAbstractType
{

    /**
     * Optional, so it can be null. LocalIdPUtil uses it as both the Destination and the Recipient
     * of its Response.
     */
    @XmlAttribute(name = "AssertionConsumerServiceURL")
    @XmlSchemaType(name = "anyURI")
    protected String assertionConsumerServiceURL;
    @XmlAttribute(name = "ProtocolBinding")
    @XmlSchemaType(name = "anyURI")
    protected String protocolBinding;

    public String getAssertionConsumerServiceURL() {
        return assertionConsumerServiceURL;
    }

    public String getProtocolBinding() {
        return protocolBinding;
    }

}
