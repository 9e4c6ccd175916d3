package com.ellaria.obidp.xml.dsig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

// No fields: only named by swnr01.Response; its content is skipped on unmarshal.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureType")
@XmlRootElement(name = "Signature")
public class Signature {

}
