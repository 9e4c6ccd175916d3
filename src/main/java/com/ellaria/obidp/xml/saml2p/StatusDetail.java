/*
 * JAXB root element StatusDetail, which carries any number of arbitrary child elements as unbound
 * DOM Elements.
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
@XmlType(name = "StatusDetailType", propOrder = {
    "anies"
})
@XmlRootElement(name = "StatusDetail")
public class StatusDetail {

    @XmlAnyElement
    protected List<Element> anies;

    // Lazily creates the list, so callers always get a non-null list that they edit in place to
    // add or remove details.
    public List<Element> getAnies() {
        if (anies == null) {
            anies = new ArrayList<Element>();
        }
        return this.anies;
    }

}
