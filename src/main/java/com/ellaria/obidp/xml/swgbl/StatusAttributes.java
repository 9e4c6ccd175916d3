/*
 * Binds a StatusAttributes element: single Severity, Code and Text strings, plus repeated
 * Parameter and Details children in the order propOrder gives. The single fields are null when
 * absent. The two list getters instead create and store an empty list, so callers can iterate them
 * without a null check.
 */
package com.ellaria.obidp.xml.swgbl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatusAttributes", propOrder = {
    "severity",
    "code",
    "parameters",
    "text",
    "details"
})
public class StatusAttributes {

    @XmlElement(name = "Severity")
    protected String severity;
    @XmlElement(name = "Code")
    protected String code;
    // Each Parameter carries only its text; the list keeps document order.
    @XmlElement(name = "Parameter")
    protected List<Parameter> parameters;
    @XmlElement(name = "Text")
    protected String text;
    @XmlElement(name = "Details")
    protected List<Details> details;

    public String getSeverity() {
        return severity;
    }

    public String getCode() {
        return code;
    }

    public List<Parameter> getParameters() {
        if (parameters == null) {
            parameters = new ArrayList<Parameter>();
        }
        return this.parameters;
    }

    public String getText() {
        return text;
    }

    public List<Details> getDetails() {
        if (details == null) {
            details = new ArrayList<Details>();
        }
        return this.details;
    }

}
