/*
 * Binds an RBACDescriptor element as its optional Roles child; getRoles returns null when that
 * child is absent.
 */
package com.ellaria.obidp.xml.sw01;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RBACDescriptor", propOrder = {
    "roles"
})
public class RBACDescriptor {

    @XmlElement(name = "Roles")
    protected Roles roles;

    public Roles getRoles() {
        return roles;
    }

}
