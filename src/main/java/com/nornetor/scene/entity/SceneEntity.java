/*
 * Represents one node of a scene tree that is read from and written to XML. The pull-parser
 * constructor reads the type, subType and stringID attributes and resolves them to numeric ids
 * through the shared Dictionary. It then requests the transform, boundingBox and children elements
 * in that order through parseElement, which hands each tag to parseContent. Children sit in a
 * lazily created list, and each child holds a back-link to its parent; SceneEntityCursor walks the
 * tree through these links. serialize writes the same layout back out, and any other attributes
 * live in one Hashtable used by the attribute, property, shapeID and editable accessors.
 */
package com.nornetor.scene.entity;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.lookup.CellKey;
import com.nornetor.c.lookup.Dictionary;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.PropertyNames;
import com.nornetor.property.PropertyAccess;
import com.nornetor.scene.shape.Identifiable;
import com.nornetor.tag.Named;
import com.nornetor.xml.XmlElement;
import com.nornetor.xml.util.XmlUtil;

import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * An entity within a scene.
 * e.g <sentity etc.
 */
public class SceneEntity extends XmlElement
implements Identifiable, CellKey, Named, PropertyAccess
{
	/**
	 * Names of the attributes the constructor reads into dedicated fields; they are passed to
	 * readAttributes together with the parser.
	 */
	private static final String attributeKeys[] = {"type" ,"subType", "stringID"};
	private static final String NO_NAMESPACE = null;

	/**
	 * Created by the first addChild; while it is null, getChildCount gives 0 and getChild gives
	 * null.
	 */
	protected ObjectArray children;
	/**
	 * Written only through setParent, from addChild and removeChild; it is null for a root or a
	 * removed child.
	 */
	private SceneEntity parent2; 
	
	/**
	 * Maps type and subtype names to and from the ids that row() and column() return.
	 */
	private final Dictionary context;
	
	public final String type, subType, stringId;
	public final Transform transform;
	public final Box3 boundingBox;
	
	/**
	 * These are the CellKey coordinates; changing them through the setters leaves the type and
	 * subType strings as they were.
	 */
	private int typeId, subTypeId;		
	/**
	 * Stays null until setAttribute or readAttributes supplies a table.
	 */
	public Hashtable attributes;


	//=================================================================
	/**
	 * Create from XML
	 */
	public SceneEntity(XmlPullParser xml, Dictionary context)
	{
		super();
		try
		{
			this.context = context;
			
			type = XmlUtil.getAttribute(xml, "type");
			subType = XmlUtil.getAttribute(xml, "subType");		
			// typeId must be resolved first, because the subtype lookup is scoped by the type id.
			typeId = this.context.idOf(type);
			
			subTypeId = this.context.idOf(typeId, subType);
			
			stringId = XmlUtil.getAttribute(xml, "stringID");
			
			attributes = XmlUtil.readAttributes(xml, null, attributeKeys);

			// Steps past the sentity start tag so that the following parseElement calls see its
			// child elements.
			xml.next();
			transform = (Transform) parseElement(xml, this, "transform");
			boundingBox = (Box3) parseElement(xml, this, "boundingBox");
			
			// parseContent returns a SceneEntity[] for this tag, or null when no sentity elements
			// were parsed.
			SceneEntity children[] = (SceneEntity[])
				parseElement(xml, this, "children");
			
			if (children != null)
				addChildren(children);
		}
		catch (Throwable e)
		{
			// Any failure, checked or not, leaves the constructor as its original exception type.
			throw rethrow(e);
		}
	}
	
	//=================================================================
	public SceneEntity(
		Dictionary context,
		int typeId,
		int subTypeId, 
		String stringId,
		Transform xform, 
		Box3 bounds)
	{
		// Builds an entity in code, the reverse of the XML path: the names come from the ids
		// through the context. The attributes stay null, no children are added, and xform is
		// stored by reference.
		this.context = context;
				
		setTypeId(typeId);
		setSubTypeId(subTypeId);
		
		type = context.nameOf(typeId);
		subType = context.valueNameOf(typeId, subTypeId);
		this.stringId = stringId;
		transform = xform;
		boundingBox = Box3.copyOf(bounds);
	}

	//=================================================================
	// attributes
	
	public final Transform getTransform() { return transform; }
	
	public final Box3 getBoundingBox() { return boundingBox; }
	
	//=================================================================
	private void setParent(SceneEntity p) { this.parent2 = p; }
	
	public final SceneEntity getParent()
	{
		return parent2;
	}
	
	//=================================================================
	/** Add sub-entity as a child */
	public void addChild(SceneEntity child)
	{
		// Only the parent link is replaced; the child is not taken out of any other entity's
		// children list.
		child.setParent(this);
		if (children == null)
			children = new ObjectArray(16, 32);
		children.add(child);
	}
	
	//=================================================================
	public void addChildren(SceneEntity child[])
	{
		for (int i=0; i<child.length; i++)
			addChild(child[i]);
	}
	
	//=================================================================
	/** Remove (by ordinal position) a child of this entity */
	public void removeChild(int which)
	{
		// Precondition: at least one child has been added, since children is null before that.
		SceneEntity child = (SceneEntity) children.removeAt(which);
		child.setParent(null);
	}
	
	//=================================================================
	public final int getChildCount()
	{
		return children == null ? 0 : children.size();
	}
	
	//=================================================================
	public final SceneEntity getChild(int which)
	{
		// With 2 children, getChild(2) returns null instead of throwing.
		if (children != null && which < children.size())
			return (SceneEntity) children.get(which); 
		else
			return null;
	}
	
	//=================================================================
	public void setAttribute(String key, String value)
	{
		if (attributes == null)
			attributes = new Hashtable();
			
		attributes.put(key, value);
	}
	
	//=================================================================
	public final String getAttribute(String key)
	{
		return (attributes == null) ? null : (String) attributes.get(key);
	}
	
	//=================================================================
	protected Object parseContent(XmlPullParser xml, String tag, Object result)
	{
		try
		{
			// The incoming result is ignored; each recognised tag builds a new object, and an
			// unknown tag yields null.
			result = null;
			if (tag.equals("transform"))
			{	
				// transform
				xml.next();
				// next() is called here and again at the start of Transform's constructor before
				// its first parseElement.
				result = new Transform(xml);
			}
			else if (tag.equals("boundingBox"))
			{
				// bounding box
				Box3 box = new Box3();
				result = box;
				// Missing bounds default to 0, except maxZ, which defaults to 0.1f; a boundingBox
				// with no attributes therefore spans 0 in x and y and 0.1 in z.
				box.minX = readBoundValue(xml, "minX", 0);
				box.minY = readBoundValue(xml, "minY", 0);
				box.minZ = readBoundValue(xml, "minZ", 0);
				box.maxX = readBoundValue(xml, "maxX", 0);
				box.maxY = readBoundValue(xml, "maxY", 0);
				box.maxZ = readBoundValue(xml, "maxZ", 0.1f);
			}
			else if (tag.equals("children"))
			{
				// children
				xml.next();
				// Each sentity element is parsed through the sentity branch below, which
				// recursively builds a SceneEntity.
				Object array[] = parseElementArray(xml, this, "sentity");
				if (array != null)
				{
					// Copied into a typed array because the constructor casts this result to
					// SceneEntity[].
					result = ArrayUtil.copyInto(
						array, 
						new SceneEntity[array.length]);
				}
			}			
			else if (tag.equals("sentity"))
			{
				// Nested entities share this entity's Dictionary.
				result = new SceneEntity(xml, context);
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
		
	//=================================================================
	protected final void writeBoundValue(XmlSerializer xml, String tag, float value)
	{
		// Uses the same "SIZE_ANY" and Float.MAX_VALUE pair as readBoundValue, so reading and
		// writing agree on that value.
		XmlUtil.writeFloatAttribute(
			xml, NO_NAMESPACE, tag, value, "SIZE_ANY", Float.MAX_VALUE);
	}
	//=================================================================
	protected final float readBoundValue(XmlPullParser xml, String tag, float missingValue)
	{
		return XmlUtil.getFloatAttribute(
			xml, tag, missingValue, "SIZE_ANY", Float.MAX_VALUE);
	}
	
	//=================================================================
	/** Serialize */
	public void serialize(XmlSerializer xml)
	{
		try
		{
			// start
			xml.startTag(NO_NAMESPACE, "sentity");
			// Mirrors the reading order: attributes first, then transform, boundingBox and
			// children; subType and stringID are omitted when null.
			xml.attribute(NO_NAMESPACE, "type", type);
			if (subType != null)
				xml.attribute(NO_NAMESPACE, "subType", subType);
			if (stringId != null)
				xml.attribute(NO_NAMESPACE, "stringID", stringId);		
			if (attributes != null)
				XmlUtil.writeAttributes(xml, NO_NAMESPACE, attributes);

			// transform
			if (transform != null)
				transform.serialize(xml);

			// bounding box
			if (boundingBox != null)
			{
				xml.startTag(NO_NAMESPACE, "boundingBox");
					writeBoundValue(xml, "minX", boundingBox.minX);
					writeBoundValue(xml, "minY", boundingBox.minY);
					writeBoundValue(xml, "minZ", boundingBox.minZ);
					writeBoundValue(xml, "maxX", boundingBox.maxX);
					writeBoundValue(xml, "maxY", boundingBox.maxY);
					writeBoundValue(xml, "maxZ", boundingBox.maxZ);
				xml.endTag(NO_NAMESPACE, "boundingBox");
			}
			
			// children
			if (children != null)
			{
				// Written whenever the children list exists, even if every child was later
				// removed.
				xml.startTag(NO_NAMESPACE, "children");
					XmlElement.serializeChildren(xml, children);
				xml.endTag(NO_NAMESPACE, "children");
			}
			
			// end
			xml.endTag(NO_NAMESPACE, "sentity");
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	//===============================================================
	
	/**
	 * Part of PropertyAccess. Set an attribute string value
	 */
	public final void setProperty(String key, Object data)
	{ 
		// data must be a String or null; any other type throws ClassCastException.
		setAttribute(key, (String) data); 
	}
	
	//===================================================================
	public final Object getProperty(String key)
	{ 
		// Returns null both when no attribute table exists and when the key is absent.
		return getAttribute(key); 
	}
	
	//===================================================================
	
	/**
	 * Returns the entity's String identifier.
	 * 
	 * @see Named#getTag()
	 */
	public final String getTag()
	{
		return stringId;
	}

	//===================================================================
	
	/**
	 * Set entity's type id.
	 */
	public void setTypeId(int typeId)
	{
		// Only the numeric id changes; serialize still writes the type string set at construction.
		this.typeId = typeId;
	}
	
	/**
	 * Return the entity's type (id).
	 * 
	 * @see CellKey#row()
	 */
	public final int row()
	{
		return typeId;
	}

	public final int getTypeCode()
	{
		return typeId;
	}
	//===================================================================
	public void setSubTypeId(int subTypeId){
		this.subTypeId = subTypeId;
	}
	
	/**
	 * Return entity's subtype (id). 
	 * 
	 * @see CellKey#column()
	 */
	public final int column()
	{
		return subTypeId;
	}
	
	//===================================================================
	
	/**
	 * Equivalent to setAttribute("shapeID" ...)
	 */
	public void setShapeId(String shapeId)
	{
		setAttribute("shapeID", shapeId);
	}
	
	//===================================================================
	
	/**
	 * Equivalent to getAttribute("shapeID")
	 */
	public final String getShapeId()
	{
		return getAttribute("shapeID");
	}
	
	//===================================================================
	
	public void setEditable(boolean v)
	{
		// setEditable(true) leaves a missing "editable" attribute absent, since absence already
		// reads as editable; every other call writes the attribute.
		if (v == true && getAttribute("editable") == null)
			;
		else
			setAttribute("editable", PropertyNames.boolToString(v));
	}
	
	public final boolean isEditable()
	{
		// Reads as editable unless the value is exactly "FALSE"; null or "false" both give true.
		String att = getAttribute("editable");
		return att == null || ! "FALSE".equals(att);
	}

	//===================================================================
	/** Rethrows checked parser/serializer exceptions without declaring them */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The generic cast lets a checked Throwable escape undeclared; the return type allows
		// callers to write throw rethrow(e), though the method never returns normally.
		throw (T) thrown;
	}
}
