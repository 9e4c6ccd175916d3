/*
 * Binds saml:Conditions: the NotBefore and NotOnOrAfter validity bounds as xs:dateTime values,
 * plus the list of AudienceRestriction children. The class only carries these values and performs
 * no time check itself.
 */
package com.ellaria.obidp.xml.saml2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConditionsType", propOrder = {
    "conditionsAndAudienceRestrictionsAndOneTimeUses"
})
public class Conditions {

    // Only AudienceRestriction is bound. Other condition elements, such as OneTimeUse, are not
    // mapped even though the field name mentions them.
    @XmlElements({
        @XmlElement(name = "AudienceRestriction", type = AudienceRestriction.class)
    })
    protected List<Object> conditionsAndAudienceRestrictionsAndOneTimeUses;
    // Both bounds are optional attributes, so either getter returns null when its attribute is
    // absent.
    @XmlAttribute(name = "NotBefore")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar notBefore;
    @XmlAttribute(name = "NotOnOrAfter")
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar notOnOrAfter;

    // Creates the list lazily, so it is empty rather than null for Conditions with no
    // AudienceRestriction.
    public List<Object> getConditionsAndAudienceRestrictionsAndOneTimeUses() {
        if (conditionsAndAudienceRestrictionsAndOneTimeUses == null) {
            conditionsAndAudienceRestrictionsAndOneTimeUses = new ArrayList<Object>();
        }
        return this.conditionsAndAudienceRestrictionsAndOneTimeUses;
    }

    public XMLGregorianCalendar getNotBefore() {
        return notBefore;
    }

    public XMLGregorianCalendar getNotOnOrAfter() {
        return notOnOrAfter;
    }

}
