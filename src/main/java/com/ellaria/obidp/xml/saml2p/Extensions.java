/*
 * JAXB root element Extensions, which holds any number of arbitrary child elements as unbound DOM
 * Elements in one list.
 */
package com.ellaria.obidp.xml.saml2p;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExtensionsType", propOrder = {
    "anies"
})
@XmlRootElement(name = "Extensions")
public class Extensions {

    @XmlAnyElement
    protected List<Element> anies;

    // Creates an empty list on the first call and returns that same list afterwards, so the result
    // is never null and changes to it change this object.
    public List<Element> getAnies() {
        if (anies == null) {
            anies = new ArrayList<Element>();
        }
        return this.anies;
    }

}
