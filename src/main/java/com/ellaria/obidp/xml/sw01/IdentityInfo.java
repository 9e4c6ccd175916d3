/*
 * JAXB root element IdentityInfo with Institution and Username strings followed by a nested
 * RBACDescriptor. The order comes from propOrder, and the accessors read and write the fields
 * directly.
 */
package com.ellaria.obidp.xml.sw01;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdentityInfo", propOrder = {
    "institution",
    "username",
    "rbacDescriptor"
})
@XmlRootElement(name = "IdentityInfo")
public class IdentityInfo {

    @XmlElement(name = "Institution")
    protected String institution;
    @XmlElement(name = "Username")
    protected String username;
    // With FIELD access, JAXB binds this field under the annotation's name RBACDescriptor,
    // whatever case the field and accessor names use. The nested content comes from the
    // RBACDescriptor class.
    @XmlElement(name = "RBACDescriptor")
    protected RBACDescriptor rbacDescriptor;

    public String getInstitution() {
        return institution;
    }

    public void setInstitution(String value) {
        this.institution = value;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }

    public RBACDescriptor getRBACDescriptor() {
        return rbacDescriptor;
    }

    public void setRBACDescriptor(RBACDescriptor value) {
        this.rbacDescriptor = value;
    }

}
