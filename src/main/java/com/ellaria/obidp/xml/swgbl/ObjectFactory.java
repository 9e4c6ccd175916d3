package com.ellaria.obidp.xml.swgbl;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.ellaria.obidp.xml.swgbl package.
 * <p>
 * An ObjectFactory allows you to programmatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Text_QNAME = new QName("urn:swift:snl:ns.SwGbl", "Text");
    private final static QName _Severity_QNAME = new QName("urn:swift:snl:ns.SwGbl", "Severity");
    private final static QName _Action_QNAME = new QName("urn:swift:snl:ns.SwGbl", "Action");
    private final static QName _Code_QNAME = new QName("urn:swift:snl:ns.SwGbl", "Code");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.ellaria.obidp.xml.swgbl
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Status }
     *
     */
    public Status createStatus() {
	// @XmlRegistry lets a JAXBContext built on this package find these classes. Each create method
	// just calls the no-arg constructor.
	return new Status();
    }

    /**
     * Create an instance of {@link Details }
     *
     */
    public Details createDetails() {
	return new Details();
    }

    /**
     * Create an instance of {@link StatusAttributes }
     *
     */
    public StatusAttributes createStatusAttributes() {
	return new StatusAttributes();
    }

    /**
     * Create an instance of {@link Parameter }
     *
     */
    public Parameter createParameter() {
	return new Parameter();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:swift:snl:ns.SwGbl", name = "Text")
    public JAXBElement<String> createText(String value) {
	// The null scope makes this a global element that can appear in any context. A null value
	// makes the JAXBElement report isNil() as true.
	return new JAXBElement<String>(_Text_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:swift:snl:ns.SwGbl", name = "Severity")
    public JAXBElement<String> createSeverity(String value) {
	return new JAXBElement<String>(_Severity_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:swift:snl:ns.SwGbl", name = "Action")
    public JAXBElement<String> createAction(String value) {
	return new JAXBElement<String>(_Action_QNAME, String.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link String }{@code >}}
     *
     */
    @XmlElementDecl(namespace = "urn:swift:snl:ns.SwGbl", name = "Code")
    public JAXBElement<String> createCode(String value) {
	return new JAXBElement<String>(_Code_QNAME, String.class, null, value);
    }

}
