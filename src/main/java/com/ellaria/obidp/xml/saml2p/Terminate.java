/*
 * JAXB root element Terminate with no content, so it marshals as an empty element in the package's
 * protocol namespace.
 */
package com.ellaria.obidp.xml.saml2p;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TerminateType")
@XmlRootElement(name = "Terminate")
public class Terminate {

}
