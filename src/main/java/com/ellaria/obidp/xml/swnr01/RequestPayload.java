package com.ellaria.obidp.xml.swnr01;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RequestPayload complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="RequestPayload"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Proprietary" type="{http://www.w3.org/2001/XMLSchema}anyType" minOccurs="0"/&gt;
 *         &lt;element name="ElementList" type="{urn:swift:saml:SwNR.01}ElementList" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestPayload", propOrder = {
    "proprietary",
    "elementList"
})
public class RequestPayload {

    // Proprietary is xs:anyType, so its content is held as a plain Object. Callers must check its
    // runtime type before casting.
    @XmlElement(name = "Proprietary")
    protected Object proprietary;
    // Both payload elements are optional, so a payload with neither one is still valid.
    @XmlElement(name = "ElementList")
    protected ElementList elementList;

    /**
     * Gets the value of the proprietary property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getProprietary() {
        return proprietary;
    }

    /**
     * Sets the value of the proprietary property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setProprietary(Object value) {
        this.proprietary = value;
    }

    /**
     * Gets the value of the elementList property.
     * 
     * @return
     *     possible object is
     *     {@link ElementList }
     *     
     */
    public ElementList getElementList() {
        return elementList;
    }

    /**
     * Sets the value of the elementList property.
     * 
     * @param value
     *     allowed object is
     *     {@link ElementList }
     *     
     */
    public void setElementList(ElementList value) {
        this.elementList = value;
    }

}
