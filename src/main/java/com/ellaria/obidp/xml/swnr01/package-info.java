/**
 * Puts this package's XML elements, nested ones included, in the urn:swift:saml:SwNR.01 namespace.
 */
@XmlSchema(namespace = "urn:swift:saml:SwNR.01", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ellaria.obidp.xml.swnr01;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
