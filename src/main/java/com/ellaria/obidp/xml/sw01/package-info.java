/**
 * Maps every JAXB class in this package to the Sw.01 namespace declared here, with qualified
 * element names.
 */
@XmlSchema(namespace = "urn:swift:saml:Sw.01", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ellaria.obidp.xml.sw01;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
