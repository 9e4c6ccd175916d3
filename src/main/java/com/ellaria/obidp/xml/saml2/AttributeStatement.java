package com.ellaria.obidp.xml.saml2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds saml:AttributeStatement as the list of its Attribute children, in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeStatementType", propOrder = {
    "attributesAndEncryptedAttributes"
})
public class AttributeStatement {

    // Only the Attribute element is bound, so every entry is an Attribute even though the list is
    // typed Object.
    @XmlElements({
        @XmlElement(name = "Attribute", type = Attribute.class)
    })
    protected List<Object> attributesAndEncryptedAttributes;

    // Callers cast each entry to Attribute. An empty list is created and stored when none was
    // read.
    public List<Object> getAttributesAndEncryptedAttributes() {
        if (attributesAndEncryptedAttributes == null) {
            attributesAndEncryptedAttributes = new ArrayList<Object>();
        }
        return this.attributesAndEncryptedAttributes;
    }

}
