package com.ellaria.obidp.xml.swnr01;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.ellaria.obidp.xml.swnr01 package.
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

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.ellaria.obidp.xml.swnr01
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link RequestHeader }
     *
     */
    public RequestHeader createRequestHeader() {
        // This registry declares no elements. Request and Response carry @XmlRootElement and can
        // be read as whole documents. RequestHeader, RequestPayload, Element and ResponseHeader
        // lack it and appear only nested.
        return new RequestHeader();
    }

    /**
     * Create an instance of {@link Request }
     *
     */
    public Request createRequest() {
        return new Request();
    }

    /**
     * Create an instance of {@link Property }
     *
     */
    public Property createProperty() {
        return new Property();
    }

    /**
     * Create an instance of {@link RequestPayload }
     *
     */
    public RequestPayload createRequestPayload() {
        return new RequestPayload();
    }

    /**
     * Create an instance of {@link Element }
     *
     */
    public Element createElement() {
        return new Element();
    }

    /**
     * Create an instance of {@link ElementList }
     *
     */
    public ElementList createElementList() {
        return new ElementList();
    }

    /**
     * Create an instance of {@link ResponseHeader }
     *
     */
    public ResponseHeader createResponseHeader() {
        return new ResponseHeader();
    }

    /**
     * Create an instance of {@link Response }
     *
     */
    public Response createResponse() {
        return new Response();
    }

}
