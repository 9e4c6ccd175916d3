/*
 * Binds the attributes of saml:SubjectConfirmationData: the validity window, the Recipient URL and
 * the InResponseTo request ID, each null when absent. LocalIdPUtil writes NotOnOrAfter, Recipient
 * and InResponseTo, but never NotBefore.
 */
package com.ellaria.obidp.xml.saml2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

// Child content (e.g. ds:KeyInfo) is not mapped and is skipped on unmarshal.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubjectConfirmationDataType")
@XmlSeeAlso({
    // Registers KeyInfoConfirmationDataType with any JAXB context built from this class, so
    // elements typed that way unmarshal to it.
    KeyInfoConfirmationDataType.class
})
public class SubjectConfirmationDataType {

    @XmlAttribute(name = "NotBefore")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar notBefore;
    @XmlAttribute(name = "NotOnOrAfter")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar notOnOrAfter;
    @XmlAttribute(name = "Recipient")
    @XmlSchemaType(name = "anyURI")
    protected String recipient;
    // Holds the ID of the AuthnRequest being answered, which LocalIdPUtil copies from
    // request.getID().
    @XmlAttribute(name = "InResponseTo")
    protected String inResponseTo;

    public XMLGregorianCalendar getNotBefore() {
        return notBefore;
    }

    public XMLGregorianCalendar getNotOnOrAfter() {
        return notOnOrAfter;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getInResponseTo() {
        return inResponseTo;
    }

}
