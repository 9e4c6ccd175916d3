/**
 * Puts the elements of every JAXB type in this package in the XML Encryption namespace, with
 * qualified names.
 */
@XmlSchema(namespace = "http://www.w3.org/2001/04/xmlenc#", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ellaria.obidp.xml.xenc;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
