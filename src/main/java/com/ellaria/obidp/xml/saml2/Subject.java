/*
 * Binds saml:Subject as an optional NameID plus the list of its SubjectConfirmation children, in
 * the order propOrder declares.
 */
package com.ellaria.obidp.xml.saml2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubjectType", propOrder = {
    "nameID",
    "subjectConfirmations"
})
public class Subject {

    @XmlElement(name = "NameID")
    protected NameIDType nameID;
    // Every entry is a SubjectConfirmation despite the Object element type. The getter creates an
    // empty list when none was read.
    @XmlElements({
        @XmlElement(name = "SubjectConfirmation", type = SubjectConfirmation.class)
    })
    protected List<Object> subjectConfirmations;

    public NameIDType getNameID() {
        return nameID;
    }

    public List<Object> getSubjectConfirmations() {
        if (subjectConfirmations == null) {
            subjectConfirmations = new ArrayList<Object>();
        }
        return this.subjectConfirmations;
    }

}
