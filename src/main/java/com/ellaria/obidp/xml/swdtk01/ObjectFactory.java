/*
 * JAXB registry that lets a context built on this package create Info and ValidationResponse
 * instances.
 */
package com.ellaria.obidp.xml.swdtk01;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public Info createInfo() {
        return new Info();
    }

    public ValidationResponse createValidationResponse() {
        return new ValidationResponse();
    }
}
