/*
 * Binds one saml:SubjectConfirmation: its required Method URI and its optional
 * SubjectConfirmationData.
 */
package com.ellaria.obidp.xml.saml2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubjectConfirmationType", propOrder = {
    "subjectConfirmationData"
})
public class SubjectConfirmation {

    // An xsi:type that names a subtype registered through SubjectConfirmationDataType's XmlSeeAlso
    // unmarshals to that subclass.
    @XmlElement(name = "SubjectConfirmationData")
    protected SubjectConfirmationDataType subjectConfirmationData;
    // For responses built by LocalIdPUtil this holds the bearer method URI.
    @XmlAttribute(name = "Method", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String method;

    public SubjectConfirmationDataType getSubjectConfirmationData() {
        return subjectConfirmationData;
    }

    public String getMethod() {
        return method;
    }

}
