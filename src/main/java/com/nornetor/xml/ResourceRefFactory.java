/*
 * Supplier that creates a new, empty ResourceRef on each get().
 */
package com.nornetor.xml;

import com.nornetor.core.util.Supplier;

class ResourceRefFactory implements Supplier {
    @Override
    public Object get() {
        return new ResourceRef();
    }
}
