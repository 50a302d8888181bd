package com.nornetor.c.element;

import com.nornetor.resource.ResourceBank;
import com.nornetor.core.util.AbstractObjectFactory;

/**
 * Base for the factories that build elements from a resource bank.
 */
public abstract class ElementBase extends AbstractObjectFactory {

    /**
     * @param parent
     */
    public ElementBase(ResourceBank parent) {
        // Passes the resource bank straight to the factory base constructor.
        super(parent);
    }
  
    
}
