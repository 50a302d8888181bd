/*
 * Boxed style record holding the line width and style, the font face, the color scheme and size,
 * the paint box, the border image, the shadow fragment with its indices, and a label. The copy
 * constructor shares every reference except shadow, which is copied through ObjectCopier.copyOf.
 */
package com.nornetor.ui.list;

import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.core.util.Boxed;
import com.nornetor.core.util.ObjectCopier;

public class StyleState extends Boxed {

	public int lineWidth = 2;
	public int lineStyle = 0;
	public ValueFormat fontFace;
	public TextLayout colorScheme;
	public int fontSize = 0x00000024;
	public Box3 paint;
	public ImageData border;
	public ImageFragment shadow;
	public int shadowIndex = -1;
	public int borderIndex = -1;
	public String label;
	
	public StyleState() {}
	
	public StyleState (ValueFormat face, TextLayout drawing) {
		// The size defaults to 0x24, that is 36, as the field does.
		this(face, drawing, 0x00000024);
	}
	public StyleState (ValueFormat face) {
		this(face, null);
	}
	public StyleState (StyleState copy) {
		super(copy);
		lineWidth = copy.lineWidth;
		lineStyle = copy.lineStyle;
		fontFace = copy.fontFace; 
		colorScheme = copy.colorScheme; 
		fontSize = copy.fontSize;
		paint = copy.paint;
		border = copy.border;
		shadow = (ImageFragment)ObjectCopier.copyOf(copy.shadow);
		shadowIndex = copy.shadowIndex;
		borderIndex = copy.borderIndex;
		label = copy.label;
	}
	public StyleState (ValueFormat face, TextLayout drawing, int size) {
		// Only the face, scheme and size are set; the other fields keep their defaults.
		setFont(face, drawing, size);
	}
	@Override
	public Object copy () {
		return new StyleState(this);
	}
	
	/**
	 * Wraps obj in value and leaves every style field at its default.
	 */
	public static StyleState forNode (Object obj) {
		return fromObject(obj);
	}
	public static StyleState fromObject (Object obj) {
		StyleState state = new StyleState();
		state.value = obj;
		return state;
	}
	public void setFont(ValueFormat face, TextLayout drawing, int size) {
		fontFace = face;
		colorScheme = drawing;
		fontSize =size;
	}
}
