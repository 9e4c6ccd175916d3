/*
 * A JAXB-bound type that adds no fields and inherits all its content from
 * SubjectConfirmationDataType, under its own schema type name.
 */
package com.ellaria.obidp.xml.saml2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeyInfoConfirmationDataType")
public class KeyInfoConfirmationDataType extends SubjectConfirmationDataType {

}
