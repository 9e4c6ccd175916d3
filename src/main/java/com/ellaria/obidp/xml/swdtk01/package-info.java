/**
 * Maps every JAXB class in this package to the SwDTK.01 namespace declared here, with qualified
 * element names.
 */
@XmlSchema(namespace = "urn:swift:webaccess:SwDTK.01", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ellaria.obidp.xml.swdtk01;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
