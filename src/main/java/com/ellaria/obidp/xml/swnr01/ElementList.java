/*
 * Binds an ElementList as the list of its Element children. getElements never returns null: it
 * creates and stores an empty list when none was read.
 */
package com.ellaria.obidp.xml.swnr01;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ElementList", propOrder = {
    "elements"
})
public class ElementList {

    @XmlElement(name = "Element", required = true)
    protected List<Element> elements;

    public List<Element> getElements() {
        if (elements == null) {
            elements = new ArrayList<Element>();
        }
        return this.elements;
    }

}
