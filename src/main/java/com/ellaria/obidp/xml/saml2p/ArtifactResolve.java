/*
 * JAXB root element ArtifactResolve: the inherited RequestAbstractType content plus one Artifact
 * child. JAXB writes superclass properties first, so Artifact comes after the inherited elements.
 */
package com.ellaria.obidp.xml.saml2p;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArtifactResolveType", propOrder = {
    "artifact"
})
@XmlRootElement(name = "ArtifactResolve")
public class ArtifactResolve
    extends RequestAbstractType
{

    // The schema marks this as required, but the setter does not check its value, and a null
    // leaves the Artifact element out when marshalled.
    @XmlElement(name = "Artifact", required = true)
    protected String artifact;

    public String getArtifact() {
        return artifact;
    }

    public void setArtifact(String value) {
        this.artifact = value;
    }

}
