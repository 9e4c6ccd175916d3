/*
 * JAXB root element ArtifactResponse: the inherited StatusResponseType content plus one wildcard
 * child, kept as a raw DOM Element rather than as a bound object.
 */
package com.ellaria.obidp.xml.saml2p;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArtifactResponseType", propOrder = {
    "any"
})
@XmlRootElement(name = "ArtifactResponse")
public class ArtifactResponse
    extends StatusResponseType
{

    // Holds whatever single element follows the inherited content, without binding it to a class;
    // null means no such element.
    @XmlAnyElement
    protected Element any;

    public Element getAny() {
        return any;
    }

    public void setAny(Element value) {
        this.any = value;
    }

}
