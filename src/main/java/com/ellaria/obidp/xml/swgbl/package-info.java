/**
 * Puts this package's XML elements, nested ones included, in the urn:swift:snl:ns.SwGbl namespace.
 */
@XmlSchema(namespace = "urn:swift:snl:ns.SwGbl", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ellaria.obidp.xml.swgbl;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
