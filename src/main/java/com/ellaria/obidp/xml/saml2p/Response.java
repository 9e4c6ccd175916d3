/*
 * Binds samlp:Response. The status-response fields come from StatusResponseType, and this class
 * adds the list of Assertion children, each unmarshalled as an Assertion object.
 */
package com.ellaria.obidp.xml.saml2p;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import com.ellaria.obidp.xml.saml2.Assertion;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseType", propOrder = {
    "assertionsAndEncryptedAssertions"
})
@XmlRootElement(name = "Response")
public class Response
    extends StatusResponseType
{

    // Only plain Assertions are mapped; an EncryptedAssertion is skipped on unmarshal.
    @XmlElements({
        // The assertion namespace is given explicitly because Assertion elements are not in the
        // protocol namespace of the Response.
        @XmlElement(name = "Assertion", namespace = "urn:oasis:names:tc:SAML:2.0:assertion", type = Assertion.class)
    })
    protected List<Object> assertionsAndEncryptedAssertions;

    // Returns the live list, created empty when the Response carried no plain Assertion. Callers
    // cast each entry to Assertion.
    public List<Object> getAssertionsAndEncryptedAssertions() {
        if (assertionsAndEncryptedAssertions == null) {
            assertionsAndEncryptedAssertions = new ArrayList<Object>();
        }
        return this.assertionsAndEncryptedAssertions;
    }

}
