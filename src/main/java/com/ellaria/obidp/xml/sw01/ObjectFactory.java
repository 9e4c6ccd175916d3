/*
 * JAXB registry for this package. It gives a context built on the package no-argument factories
 * for the bound classes, and it declares SwiftAttributesVersion as a global string element that
 * has no class of its own.
 */
package com.ellaria.obidp.xml.sw01;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * The qualified name used for every SwiftAttributesVersion element built by this factory.
     */
    private final static QName _SwiftAttributesVersion_QNAME = new QName("urn:swift:saml:Sw.01", "SwiftAttributesVersion");

    public AuthnContextInfo createAuthnContextInfo() {
        return new AuthnContextInfo();
    }

    public Qualifier createQualifier() {
        return new Qualifier();
    }

    public Roles createRoles() {
        return new Roles();
    }

    public IdentityInfo createIdentityInfo() {
        return new IdentityInfo();
    }

    public RBACDescriptor createRBACDescriptor() {
        return new RBACDescriptor();
    }

    @XmlElementDecl(namespace = "urn:swift:saml:Sw.01", name = "SwiftAttributesVersion")
    public JAXBElement<String> createSwiftAttributesVersion(String value) {
        // A null scope makes this a global element declaration rather than one local to an
        // enclosing type.
        return new JAXBElement<String>(_SwiftAttributesVersion_QNAME, String.class, null, value);
    }
}
