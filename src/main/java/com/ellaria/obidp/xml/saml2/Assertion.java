/*
 * JAXB mapping of a SAML 2.0 saml:Assertion with field access. It binds the Issuer, Subject,
 * Conditions and AttributeStatement children and the ID, IssueInstant and Version attributes, and
 * exposes them through getters only. propOrder fixes the child order the binding expects.
 */
package com.ellaria.obidp.xml.saml2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

// ds:Signature, AuthnStatement and other unmapped children are skipped on unmarshal.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AssertionType", propOrder = {
    "issuer",
    "subject",
    "conditions",
    "statementsAndAuthnStatementsAndAuthzDecisionStatements"
})
@XmlRootElement(name = "Assertion")
public class Assertion {

    // required = true is not enforced when unmarshalling without schema validation, so getIssuer
    // can still return null.
    @XmlElement(name = "Issuer", required = true)
    protected NameIDType issuer;
    @XmlElement(name = "Subject")
    protected Subject subject;
    @XmlElement(name = "Conditions")
    protected Conditions conditions;
    // Despite the field's name, only AttributeStatement children are bound. Each becomes an
    // AttributeStatement entry, in document order.
    @XmlElements({
        @XmlElement(name = "AttributeStatement", type = AttributeStatement.class)
    })
    protected List<Object> statementsAndAuthnStatementsAndAuthzDecisionStatements;
    @XmlAttribute(name = "ID", required = true)
    protected String id;
    // Parsed as xs:dateTime into an XMLGregorianCalendar.
    @XmlAttribute(name = "IssueInstant", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar issueInstant;
    @XmlAttribute(name = "Version", required = true)
    protected String version;

    public NameIDType getIssuer() {
        return issuer;
    }

    public Subject getSubject() {
        return subject;
    }

    public Conditions getConditions() {
        return conditions;
    }

    // Creates and stores an empty list on first call when none was unmarshalled, so callers never
    // see null. The returned list is the live field, so changes to it change this Assertion.
    public List<Object> getStatementsAndAuthnStatementsAndAuthzDecisionStatements() {
        if (statementsAndAuthnStatementsAndAuthzDecisionStatements == null) {
            statementsAndAuthnStatementsAndAuthzDecisionStatements = new ArrayList<Object>();
        }
        return this.statementsAndAuthnStatementsAndAuthzDecisionStatements;
    }

    public String getID() {
        return id;
    }

    public XMLGregorianCalendar getIssueInstant() {
        return issueInstant;
    }

    public String getVersion() {
        return version;
    }

}
