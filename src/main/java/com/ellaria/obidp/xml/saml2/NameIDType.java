/*
 * Binds any element of NameIDType, such as the Issuer and NameID elements used in the other
 * mappings. The element's text becomes value and its optional Format URI becomes format.
 */
package com.ellaria.obidp.xml.saml2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameIDType", propOrder = {
    "value"
})
public class NameIDType {

    // Text content of the element; for a NameID written by LocalIdPUtil, this is the suid.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "Format")
    @XmlSchemaType(name = "anyURI")
    protected String format;

    public String getValue() {
        return value;
    }

    public String getFormat() {
        return format;
    }

}
