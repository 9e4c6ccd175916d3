/*
 * JAXB root element ValidationResponse: a required Result string followed by an optional Info
 * block. It is the only class in this package marked as a root element, so it is the one that can
 * be marshalled or unmarshalled on its own.
 */
package com.ellaria.obidp.xml.swdtk01;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidationResponse", propOrder = {
    "result",
    "info"
})
@XmlRootElement(name = "ValidationResponse")
public class ValidationResponse {

    @XmlElement(name = "Result", required = true)
    protected String result;
    // If this is null, the Info element is omitted and only Result is written.
    @XmlElement(name = "Info")
    protected Info info;

    public String getResult() {
        return result;
    }

    public void setResult(String value) {
        this.result = value;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info value) {
        this.info = value;
    }

}
