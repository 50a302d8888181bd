/*
 * Holds a resource reference read from XML attributes. applyAttribute offers each attribute to
 * XmlDataObject first and handles path and resourceType itself. FACTORY supplies new, empty
 * instances.
 */
package com.nornetor.xml;

import com.nornetor.core.util.Supplier;
import com.nornetor.resource.ResourceUtil;

/**Reference to a resource, given by its path and resource type.
 */
public class ResourceRef extends XmlDataObject {
    private static final Supplier FACTORY = new ResourceRefFactory();
    private String path;
    private int resourceType;
    
    @Override
    protected boolean applyAttribute(String name, String val) {
        boolean res = true;
        // Base-class names take precedence. Returning false, only for names neither level knows,
        // makes read() throw IllegalArgumentException.
        if (!super.applyAttribute(name, val)) {
            if (name.compareTo("path") == 0) {
                setPath(val);
            } else if (name.compareTo("resourceType") == 0) {
                resourceType = ResourceUtil.parseResourceType(val);
            } else {
                res = false;
            }
        }
        return res;
    }
    
    public void setPath(String path) {
        this.path = path;
    }

    public final String getPath() {
        return path;
    }
}
