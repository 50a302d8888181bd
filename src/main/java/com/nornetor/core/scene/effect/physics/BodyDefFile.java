/*
 * Parses a bodydef XML document into bodies, each with a name, an anchor point and fixtures, plus
 * metadata holding a format number and a ptm_ratio. The constructor checks that the parser is on
 * the bodydef start tag and then parses that element. Element names are resolved by parseTag,
 * either directly or through the inner classes, whose constructors read their own children one
 * after another. Fixture and Metadata override parseContent to turn their leaf elements into
 * numbers, strings or shapes. BodyDefLoader reads the parsed bodies.
 */
package com.nornetor.core.scene.effect.physics;

import com.nornetor.array.ArrayUtil;
import com.nornetor.core.error.Errors;
import com.nornetor.core.util.Disposable;
import com.nornetor.c.q.geometry.Circle;
import com.nornetor.c.q.geometry.GeometricShape2D;
import com.nornetor.c.q.geometry.Polygon2D;
import com.nornetor.packing.ArrayUtils;
import com.nornetor.xml.XmlElement;
import com.nornetor.xml.util.XmlUtil;

import lombok.SneakyThrows;

import org.xmlpull.v1.XmlPullParser;

public class BodyDefFile extends XmlElement implements Disposable {
	
	/**
	 * Set as a side effect of parsing the bodydef element rather than from a return value; bodies
	 * are read before metadata.
	 */
	Metadata metadata;

	Body[] bodies;
	
	@SneakyThrows
	public BodyDefFile(XmlPullParser parser) {
		// Precondition: the parser must already be on the bodydef start tag; any other position
		// throws an illegal-state error before anything is read.
		if (parser.getEventType() != XmlPullParser.START_TAG || !parser.getName().equals("bodydef"))
			Errors.throwIllegalState("Box2DGenericFile10", "<init>", "Parsing must start from the the bodydef start tag!");
			
		parseElement(parser, this, "bodydef");
	}
	
	@Override
	protected final Object parseContent(XmlPullParser parser, String elementName, Object parent) {
		return parseTag(parser, elementName, parent);
	}
	
	@SneakyThrows
	protected Object parseTag(XmlPullParser parser, String elementName, Object parent) {
		
		Object result = null;
		
		if (elementName.equals("bodydef")) {
			// Steps past the current start tag so that the child parse begins at the next event.
			parser.next();
			bodies = (Body[]) parseElement(parser, this, "bodies");
			metadata = (Metadata) parseElement(parser, this, "metadata");
		} 
		else if (elementName.equals("bodies")) {
			parser.next();
			Object[] elements = parseElementArray(parser, this, "body");
			// Copies the Object[] into a Body[] sized to elements.length so that the caller's cast
			// to Body[] works.
			result = ArrayUtil.copyInto(elements, new Body[elements.length]);
		} 
		else if (elementName.equals("body")) { 
			result = new Body(parser);
		} 
		else if (elementName.equals("anchorpoint")) { 
			result = new AnchorPoint(parser);
		} 
		else if (elementName.equals("fixtures")) { 
			parser.next();
			Object[] elements = parseElementArray(parser, this, "fixture");
			result = ArrayUtil.copyInto(elements, new Fixture[elements.length]);
		} 
		else if (elementName.equals("fixture")) { 
			result = new Fixture(parser);
		} 
		else if (elementName.equals("metadata")) { 
			result = new Metadata(parser);
		}
		
		// The bodydef case and any name not matched above return null.
		return result;
	}
	
	/**
	 * Inner rather than static so that parseContent can reach the enclosing file's parseTag;
	 * element classes share that dispatch unless they override parseContent.
	 */
	abstract class ElementBase extends XmlElement {
		
		@Override
		protected Object parseContent(XmlPullParser parser, String elementName, Object parent) {
			return parseTag(parser, elementName, parent);
		}
		
	}
	
	class AnchorPoint extends ElementBase {
		final float offsetX;
		final float offsetY;
		
		@SneakyThrows
		public AnchorPoint(XmlPullParser parser) {
			parser.next();
			// Reads the comma-separated text after the tag and asks for two values: "0.5,0.25"
			// gives offsetX 0.5 and offsetY 0.25.
			float[] values = ArrayUtils.parseFloats(parser.getText().trim(), 2, ',');
			offsetX = values[0];
			offsetY = values[1];
		}
	}
	
	class Body extends ElementBase {
		
		final String name;
		final AnchorPoint anchorPoint;
		final Fixture[] fixtures;
		
		@SneakyThrows
		public Body(XmlPullParser parser) {
			// The name attribute is read while the parser is still on the start tag, before next()
			// moves it on.
			name = XmlUtil.getAttribute(parser, "name");
			parser.next();
			// The anchor point is read before the fixtures, and both go through parseTag via
			// ElementBase.
			anchorPoint = (AnchorPoint) parseElement(parser, this, "anchorpoint");
			fixtures = (Fixture[])parseElement(parser, this, "fixtures");
		}		
	}

	class Fixture extends ElementBase {
		
		final float density;
		final float friction;
		final float restitution;
		final int filterCategoryBits;
		final int filterGroupIndex;
		final int filterMaskBits;
		final String fixtureType;
		final GeometricShape2D[] shapes;
		
		@SneakyThrows
		public Fixture(XmlPullParser parser) {
			// Reads the children in the sequence density, friction, restitution, the three filter
			// values and then fixture_type.
			parser.next();
			density = parseFloatElement(parser, this, "density", 1);
			friction = parseFloatElement(parser, this, "friction", 1);
			restitution = parseFloatElement(parser, this, "restitution", 0f);
			filterCategoryBits = parseIntElement(parser, this, "filter_categoryBits", 0);
			filterGroupIndex = parseIntElement(parser, this, "filter_groupIndex", 0);
			filterMaskBits = parseIntElement(parser, this, "filter_maskBits", 0);
			fixtureType = (String) parseElement(parser, this, "fixture_type");
			// The case-sensitive match on CIRCLE reads a single circle wrapped in a one-element
			// array; any other type reads a polygons list.
			if (fixtureType.equals("CIRCLE"))
				shapes = new GeometricShape2D[] {(GeometricShape2D) parseElement(parser, this, "circle")};
			else
				shapes = (GeometricShape2D[]) parseElement(parser, this, "polygons");
		}
		
		/**
		 * Replaces the shared dispatch, so polygons, circle and the numeric and type leaves are
		 * handled here, and unknown names give null.
		 */
		@Override
		@SneakyThrows
		protected Object parseContent(XmlPullParser parser, String elementName, Object parent) {
			Object result = null;
			if (elementName.equals("polygons")) {
				parser.next();
				Object[] elements = parseElementArray(parser, this, "polygon");
				result = ArrayUtil.copyInto(elements, new GeometricShape2D[elements.length]);
			} 
			else if (elementName.equals("polygon")) {
				parser.next();
				// Passes 0 as the expected count, unlike the 2 used for anchor points; the values
				// go straight to Polygon2D.
				float[] values = ArrayUtils.parseFloats(parser.getText().trim(), 0, ',');
				result = new Polygon2D(values);	
			} 
			else if (elementName.equals("circle")) {
				// Circle data lives in attributes, so it is read on the start tag without calling
				// next(); the Circle constructor takes x, y and then r.
				float r = Float.parseFloat(XmlUtil.getAttribute(parser, "r"));
				float x = Float.parseFloat(XmlUtil.getAttribute(parser, "x"));
				float y = Float.parseFloat(XmlUtil.getAttribute(parser, "y"));
				result = new Circle(x, y, r);			
			} 
			else if (elementName.equals("density") || elementName.equals("friction") || elementName.equals("restitution")) {
				parser.next();
				// The text is trimmed first, so surrounding whitespace is allowed, but a
				// non-number throws NumberFormatException.
				result = Float.valueOf(parser.getText().trim());
			} 
			else if (elementName.equals("filter_categoryBits") || elementName.equals("filter_groupIndex") || elementName.equals("filter_maskBits")) {
				parser.next();
				result = Integer.valueOf(parser.getText().trim());
			} 
			else if (elementName.equals("fixture_type")) {
				parser.next();
				result = parser.getText().trim();
			}
			return result;
		}
		
	}

	
	class Metadata extends ElementBase {
		final int format;
		final float ptmRatio;
		
		@SneakyThrows
		public Metadata(XmlPullParser parser) {
			parser.next();
			// Reads format first and then ptm_ratio.
			format = parseIntElement(parser, this, "format", 0);
			ptmRatio = parseFloatElement(parser, this, "ptm_ratio", 64);
		}
		
		@Override
		@SneakyThrows
		protected Object parseContent(XmlPullParser parser, String elementName, Object parent) {
			// Returns an Integer for format, a Float for ptm_ratio and null for any other name.
			Number n = null;
			if (elementName.equals("format")) {
				parser.next();
				n = Integer.valueOf(parser.getText().trim());			
			} else if (elementName.equals("ptm_ratio")) {
				parser.next();
				n = Float.valueOf(parser.getText().trim());			
			}
			return n;		}
		
	}

	private static final String attributeNames[] = new String[] {
		"density",
		"friction",
		"restitution",
		"filter_categoryBits",
		"filter_groupIndex",
		"filter_maskBits",
		"fixture_type"
	};

}
