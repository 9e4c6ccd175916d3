/*
 * Binds a Roles element as the text of each Role child, in document order. LocalIdPUtil writes one
 * Sw:Role per role, and the getter returns a stored empty list when there are none.
 */
package com.ellaria.obidp.xml.sw01;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Roles", propOrder = {
    "roles"
})
public class Roles {

    @XmlElement(name = "Role")
    protected List<String> roles;

    public List<String> getRoles() {
        if (roles == null) {
            roles = new ArrayList<String>();
        }
        return this.roles;
    }

}
