/*
 * Base for XML elements that keep their attributes in a PropertyMap, read and written through
 * XmlUtil, with a Dictionary context fixed at construction. Helpers convert int arrays to and from
 * strings through the overridable formatInt and parseInt. pruneChildren walks a tree of
 * SceneEntity objects: it removes any whose shape id no longer resolves in a ShapeRegistry and
 * rewrites the ids of those that do.
 */
package com.nornetor.c.l.parse;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.lookup.Dictionary;
import com.nornetor.property.PropertyMap;
import com.nornetor.scene.entity.SceneEntity;
import com.nornetor.scene.shape.Shape;
import com.nornetor.scene.shape.ShapeRegistry;
import com.nornetor.core.util.Disposable;
import com.nornetor.xml.XmlElement;
import com.nornetor.xml.util.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

abstract public class SerializableElement extends XmlElement implements Disposable {

    private final Dictionary context;
    private String name;
    /**
     * A final map, filled from the constructor's attributes and by readAttributes; getAttributes
     * hands out this same map.
     */
    private final PropertyMap attributes = new PropertyMap(8);
    
    /**
     * Create basic element
     */
    public SerializableElement(Dictionary context) {
        this.context = context;
    }
    
    /**
     * Create element with given attributes
     */
    public SerializableElement(Dictionary context, PropertyMap attributes) {
        this(context);
        if (attributes != null) {
            // The entries are added through putAllAsStrings; a null map leaves the attributes
            // empty.
            this.attributes.putAllAsStrings(attributes);
        }
    }
    
    /**
     * Dispose element
     */
    @Override
    public void dispose() {
    }
    
    /**
     * Return the dictionary context for element's creation tags
     */
    final protected Dictionary getContext() {
        return context;
    }

    /**
     * Return the element's name tag
     */
    final protected String getName() {
        return name;
    }

    /**
     * Set a named attribute
     */
    final public void setAttribute(String tag, String value) {
        // The value is stored as an Object, and getAttribute reads it back through getString.
        this.attributes.putValue(tag, (Object) value);
    }
    
    /**
     * Return a named attribute
     */
    final public String getAttribute(String tag) {
        return this.attributes.getString(tag);
    }
    
    /**
     * Get all attributes
     */
    final public PropertyMap getAttributes() {
        return attributes;
    }
    
    protected void readAttributes(XmlPullParser parser, String[] ignoredTags) {
        XmlUtil.readAttributes(parser, attributes.getTable(), ignoredTags);
    }

    protected void writeAttributes(XmlSerializer serializer) {
        XmlUtil.writeAttributes(serializer, name, attributes.getTable());
    }
    
    final public String[] toStringArray(int[] ints) {
        String[] s = new String[ints.length];
        for (int i = 0;i < ints.length;i++) {
            // Each entry goes through formatInt, so a subclass override changes every converted
            // value; toIntArray mirrors this with parseInt.
            s[i] = formatInt(ints, i);
        }
        return s;
    }
    
    protected String formatInt(int[] ints, int i) {
        return Integer.toString(ints[i]);
    }
    
    final public int[] toIntArray(String[] strings) {
        int[] ints = new int[strings.length];
        for (int i = 0;i < ints.length;i++) {
            ints[i] = parseInt(strings[i]);
        }
        return ints;
    }
    
    protected int parseInt(String s) {
        // Throws NumberFormatException for text that is not a decimal int, so toIntArray fails on
        // the first bad entry.
        return Integer.parseInt(s);
    }
    
    
    protected void pruneChildren(ObjectArray children, ShapeRegistry registry) {
        // Walks backwards so that removeAt does not shift entries not yet visited. A removed
        // entity goes with its whole subtree, and kept ones are pruned recursively.
        for (int i = children.size()-1;i >= 0;i--) {
            SceneEntity e = (SceneEntity) children.get(i);
            if (isMissingShape(e, registry)) {
                children.removeAt(i);
            } else {
                pruneChildren(e, registry);
            }
        }
    }

    protected void pruneChildren(SceneEntity e, ShapeRegistry registry) {
        // The same backward walk over an entity's own children.
        for (int i = e.getChildCount()-1;i >= 0;i--) {
            SceneEntity child = e.getChild(i);
            if (isMissingShape(child, registry)) {
                e.removeChild(i);
            } else {
                pruneChildren(child, registry);
            }
        }
    }

    protected final boolean isMissingShape(SceneEntity e, ShapeRegistry registry) {
        boolean isMissing = false;
        // An entity without a shape id is never missing. A resolved shape's id is written back, so
        // kept entities carry the id the registry reports, and an unresolved id marks the entity
        // for removal.
        if (e.getShapeId() != null) {
            Shape shape = resolveReference(e, registry);
            if (shape != null) {
                e.setShapeId(shape.getShapeId());
            } else {
                isMissing = true;
            }
        }
        return isMissing;
    }
    
    protected Shape resolveReference(SceneEntity e, ShapeRegistry registry) {
        // Subclasses can override this lookup; the default asks the registry for the entity's
        // shape id.
        return registry.getShapeById(e.getShapeId());
    }
    
}
