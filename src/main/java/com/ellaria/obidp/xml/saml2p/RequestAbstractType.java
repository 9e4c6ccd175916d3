/*
 * Common mapping for SAML protocol requests: the optional Issuer element and the ID, Version,
 * IssueInstant and Destination attributes. The class is abstract. XmlSeeAlso makes any JAXB
 * context built from it also know AuthnRequest and ArtifactResolve.
 */
package com.ellaria.obidp.xml.saml2p;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

import com.ellaria.obidp.xml.saml2.NameIDType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestAbstractType", propOrder = {
    "issuer"
})
@XmlSeeAlso({
    AuthnRequest.class,
    ArtifactResolve.class
})
public abstract class RequestAbstractType {

    // The namespace is named here because Issuer belongs to the assertion namespace, not the
    // protocol one. LocalIdPUtil uses this value as the Audience of its assertion.
    @XmlElement(name = "Issuer", namespace = "urn:oasis:names:tc:SAML:2.0:assertion")
    protected NameIDType issuer;
    // Must be echoed as InResponseTo in the answer. LocalIdPUtil copies it into both the Response
    // and its SubjectConfirmationData.
    @XmlAttribute(name = "ID", required = true)
    protected String id;
    @XmlAttribute(name = "Version", required = true)
    protected String version;
    @XmlAttribute(name = "IssueInstant", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar issueInstant;
    @XmlAttribute(name = "Destination")
    @XmlSchemaType(name = "anyURI")
    protected String destination;

    public NameIDType getIssuer() {
        return issuer;
    }

    public String getID() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public XMLGregorianCalendar getIssueInstant() {
        return issueInstant;
    }

    public String getDestination() {
        return destination;
    }

}
