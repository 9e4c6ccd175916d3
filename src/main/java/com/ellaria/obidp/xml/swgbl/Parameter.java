/*
 * Binds a Parameter element to its text content only; no attributes are mapped.
 */
package com.ellaria.obidp.xml.swgbl;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Parameter", propOrder = {
    "value"
})
public class Parameter {

    @XmlValue
    protected String value;

    public String getValue() {
        return value;
    }

}
