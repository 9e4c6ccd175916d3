/*
 * JAXB root element AuthnContextInfo, holding three strings that are marshalled in a fixed order:
 * Network, then SubjectDN, then PolicyOID. Each getter and setter reads or writes its field
 * directly, with no checks.
 */
package com.ellaria.obidp.xml.sw01;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthnContextInfo", propOrder = {
    "network",
    "subjectDN",
    "policyOID"
})
@XmlRootElement(name = "AuthnContextInfo")
public class AuthnContextInfo {

    // None of these three is marked required; a null field is left out of the output rather than
    // written as an empty element.
    @XmlElement(name = "Network")
    protected String network;
    @XmlElement(name = "SubjectDN")
    protected String subjectDN;
    @XmlElement(name = "PolicyOID")
    protected String policyOID;

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String value) {
        this.network = value;
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    public void setSubjectDN(String value) {
        this.subjectDN = value;
    }

    public String getPolicyOID() {
        return policyOID;
    }

    public void setPolicyOID(String value) {
        this.policyOID = value;
    }

}
