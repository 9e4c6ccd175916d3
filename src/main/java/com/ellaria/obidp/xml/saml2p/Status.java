/*
 * Binds samlp:Status as its single top-level StatusCode, whose Value LocalIdPUtil sets to the
 * success constant.
 */
package com.ellaria.obidp.xml.saml2p;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatusType", propOrder = {
    "statusCode"
})
public class Status {

    @XmlElement(name = "StatusCode", required = true)
    protected StatusCode statusCode;

    public StatusCode getStatusCode() {
        return statusCode;
    }

}
