package com.ellaria.obidp.xml.swgbl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Status complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="Status"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="StatusAttributes" type="{urn:swift:snl:ns.SwGbl}StatusAttributes" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Status", propOrder = {
    "statusAttributes"
})
@XmlRootElement(name = "Status")
public class Status {

    // The schema requires at least one StatusAttributes with no upper limit, but nothing here
    // enforces that. The list can be empty, and items are added only through the getter.
    @XmlElement(name = "StatusAttributes", required = true)
    protected List<StatusAttributes> statusAttributes;

    /**
     * Gets the value of the statusAttributes property.
     *
     * <p>This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the statusAttributes property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStatusAttributes().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link StatusAttributes }
     *
     *
     */
    public List<StatusAttributes> getStatusAttributes() {
	// The list is created lazily, so a Status built by hand or unmarshalled without entries
	// returns an empty list, never null. The returned list is live, so changes to it write
	// straight into this object.
	if (statusAttributes == null) {
	    statusAttributes = new ArrayList<StatusAttributes>();
	}
	return this.statusAttributes;
    }

}
