/*
 * Holds the optional translation, scaling and rotation arrays of a SceneEntity, read from or
 * written to a transform element, or converted from and to a matrix Transform. The XML constructor
 * requests the three child elements in order, and parseContent reads each one as a comma-separated
 * float array. Absent parts stay null; serialize and writeTo skip null parts.
 */
package com.nornetor.scene.entity;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.xml.XmlElement;
import com.nornetor.xml.util.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Geometric transformation.
 * e.g
 * <transform>
 * 		<translation>3.1,-2.8,0</translation>
 * 		<scaling>1.1,1.1,1</scaling>
 * 		<rotation_angleaxis>0,0,1,1.2</rotation_angleaxis> //null not written   	
 * </transform>
 */
public class Transform extends XmlElement
{
	private static final String NO_NAMESPACE = null;
	
	public final float translation[];
	private float scaling[];
	private float rotation[];

	public Transform(XmlPullParser xml)
	{
		try
		{
			// Advances to the first child element of transform.
			xml.next();
			translation = (float[]) parseElement(xml, this, "translation");
			scaling = (float[]) parseElement(xml, this, "scaling");
			rotation = (float[]) parseElement(xml, this, "rotation_angleaxis");
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/** Copy the components flagged in the node's mask: 1 translation, 2 scaling, 4 rotation */
	public Transform(com.nornetor.c.q.matrix.Transform xf)
	{
   		// Each mask bit decides whether that part is copied; for example, mask 5 copies
   		// translation and rotation and leaves scaling null.
   		int mask = xf.getDirtyMask();
   		if ((mask & 1) == 0)
   			translation = null;
   		else
   		{	
   			translation = new float[3];
   			xf.getTranslationArray(translation);
   		}
   		
   		if ((mask & 2) == 0)
   			scaling = null;
   		else
   		{
   			scaling = new float[3];
   			xf.fillOnes(scaling);
   		}
   		if ((mask & 4) == 0)
   			rotation = null;
   		else
   		{
   			rotation = new float[4];
   			xf.fillDefaultRotation(rotation);
   			// An all-zero rotation is dropped, so writeTo and serialize skip it.
   			if (MathUtil.isZero(rotation))
   				rotation = null;
   		}
	}
	
	/** null if nothing defined */
	public static Transform fromReader(com.nornetor.c.q.matrix.Transform xf)
	{
		// Returns null for a missing or clean source instead of a Transform with every part null.
		return (xf == null || xf.isClean()) ? null : new Transform(xf);
	}

	/** reset XF and set the components from this entity */
	public void writeTo(com.nornetor.c.q.matrix.Transform xf)
	{
		// The reset clears any earlier state; the parts are then applied in the order scaling,
		// rotation, translation.
		xf.resetIdentity();
		if (scaling != null)
			xf.scaleBy(1, scaling[0], scaling[1], scaling[2]);
		if (rotation != null)
			xf.setRotationAxis(1, rotation[0], rotation[1], rotation[2], rotation[3]);
		if (translation != null)
			xf.translateBy(1, translation[0], translation[1], translation[2]);
	}
	
	/** Parse translation, rotation etc */
	protected Object parseContent(XmlPullParser xml, String tag, Object result)
	{
		// All three tags share one float-array parser; any other tag yields null.
		if (tag.equals("translation")
		|| tag.equals("scaling")
		|| tag.equals("rotation_angleaxis"))
			result = XmlUtil.readFloatArray(xml, ',');
		else
			result = null;
		return result;
	}
	
	//=================================================================
	/** Serialize */
	public void serialize(XmlSerializer xml)
	{
		try
		{
			xml.startTag(NO_NAMESPACE, "transform");
				// Only non-null parts are written, so a Transform read from XML writes back the
				// same child elements.
				if (translation != null)
			  		XmlUtil.writeFloatArrayTag(xml, NO_NAMESPACE, "translation", translation, ',');
			  	if (scaling != null)
			  		XmlUtil.writeFloatArrayTag(xml, NO_NAMESPACE, "scaling", scaling, ',');
			  	if (rotation != null)
			  		XmlUtil.writeFloatArrayTag(xml, NO_NAMESPACE, "rotation_angleaxis", rotation, ',');
			  xml.endTag(NO_NAMESPACE, "transform");
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/** Rethrows checked parser/serializer exceptions without declaring them */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// Same pattern as in SceneEntity: checked exceptions propagate without being declared.
		throw (T) thrown;
	}
}
