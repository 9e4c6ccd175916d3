package com.ellaria.obidp.xml.saml2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds one saml:Attribute: its Name and the list of its AttributeValue children, each held as
 * whatever JAXB produced for that xs:anyType content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeType", propOrder = {
    "attributeValues"
})
public class Attribute {

    // xs:anyType: xsi:type="xs:string" gives a String; untyped element content gives the AttributeValue DOM Element.
    @XmlElement(name = "AttributeValue", nillable = true)
    protected List<Object> attributeValues;
    @XmlAttribute(name = "Name", required = true)
    protected String name;

    // Never null: an Attribute without values yields an empty list, which is stored in the field.
    public List<Object> getAttributeValues() {
        if (attributeValues == null) {
            attributeValues = new ArrayList<Object>();
        }
        return this.attributeValues;
    }

    public String getName() {
        return name;
    }

}
