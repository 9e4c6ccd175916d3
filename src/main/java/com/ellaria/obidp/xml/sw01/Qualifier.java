/*
 * JAXB type Qualifier, a pair of required strings written as QualifierName then Value. It has no
 * root element annotation, so it is marshalled only inside an enclosing element or a JAXBElement.
 */
package com.ellaria.obidp.xml.sw01;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Qualifier", propOrder = {
    "qualifierName",
    "value"
})
public class Qualifier {

    @XmlElement(name = "QualifierName", required = true)
    protected String qualifierName;
    // The field has the same name as the setter parameters, so setValue assigns through
    // this.value.
    @XmlElement(name = "Value", required = true)
    protected String value;

    public String getQualifierName() {
        return qualifierName;
    }

    public void setQualifierName(String value) {
        this.qualifierName = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
