/**
 * Maps every JAXB class in this package to the SAML 2.0 assertion namespace, with qualified
 * element names.
 */
@XmlSchema(namespace = "urn:oasis:names:tc:SAML:2.0:assertion", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ellaria.obidp.xml.saml2;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
