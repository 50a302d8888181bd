/*
 * Base for XML loaders that produce SerializableElement objects. Subclasses read one from the pull
 * parser in parseItem, optionally with its children, or build one in createItem from a type id,
 * integer values, child items and attributes. The Dictionary held here is null until setFactory is
 * called, and subclasses reach it through getFactory.
 */
package com.nornetor.c.l.parse;

import com.nornetor.array.ArrayFactory;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.lookup.Dictionary;
import com.nornetor.property.PropertyMap;
import com.nornetor.resource.ResourceBank;
import com.nornetor.entity.loader.XmlLoader;

import org.xmlpull.v1.XmlPullParser;

abstract public class ElementFactory extends XmlLoader {

    abstract public SerializableElement parseItem(XmlPullParser parser, boolean includeChildren);
        
    abstract public SerializableElement createItem(int typeId, int[] ints, ObjectArray items, PropertyMap attributes);
    
    private Dictionary factory;
    
    public ElementFactory(ResourceBank res, int initialCapacity, ArrayFactory arrays) {
        super(res, initialCapacity, arrays);
    }

    public void setFactory(Dictionary factory) {
        this.factory = factory;
    }
    
    final protected Dictionary getFactory() {
        return factory;
    }
    
}
