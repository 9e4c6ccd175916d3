/*
 * JAXB type Info, which brings together elements from three namespaces: authentication context and
 * identity from sw01, a SAML name ID string in this package's namespace, and a Status from swgbl.
 * The children follow propOrder, and none is marked required, so a null field is simply left out.
 */
package com.ellaria.obidp.xml.swdtk01;

import com.ellaria.obidp.xml.sw01.AuthnContextInfo;
import com.ellaria.obidp.xml.sw01.IdentityInfo;
import com.ellaria.obidp.xml.swgbl.Status;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Info", propOrder = {
    "authnContextInfo",
    "identityInfo",
    "samlNameID",
    "status"
})
public class Info {

    // These classes belong to another package, so the namespace must be stated here; without it
    // JAXB would qualify the element with this package's namespace.
    @XmlElement(name = "AuthnContextInfo", namespace = "urn:swift:saml:Sw.01")
    protected AuthnContextInfo authnContextInfo;
    @XmlElement(name = "IdentityInfo", namespace = "urn:swift:saml:Sw.01")
    protected IdentityInfo identityInfo;
    // No namespace is given, so SAMLNameID is qualified with this package's namespace.
    @XmlElement(name = "SAMLNameID")
    protected String samlNameID;
    // Status is also bound to its own package's namespace rather than this one.
    @XmlElement(name = "Status", namespace = "urn:swift:snl:ns.SwGbl")
    protected Status status;

    public AuthnContextInfo getAuthnContextInfo() {
        return authnContextInfo;
    }

    public void setAuthnContextInfo(AuthnContextInfo value) {
        this.authnContextInfo = value;
    }

    public IdentityInfo getIdentityInfo() {
        return identityInfo;
    }

    public void setIdentityInfo(IdentityInfo value) {
        this.identityInfo = value;
    }

    public String getSAMLNameID() {
        return samlNameID;
    }

    public void setSAMLNameID(String value) {
        this.samlNameID = value;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status value) {
        this.status = value;
    }
}
