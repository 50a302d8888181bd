/*
 * Draws the wrapped layout's text once per offsets entry, setting canvas alpha from that entry and
 * shifting each pass by the spacing; line height and width grow to cover the spread. Call
 * setWrapped and setCharOffsets before measuring or drawing.
 */
package com.nornetor.c.n.text;

import com.nornetor.array.ArrayUtil;
import com.nornetor.scene.node.Canvas2;

/** A layout that draws the wrapped layout once per entry of charOffsets, shifting each pass by the spacing. */
public class SpacedTextLayout extends WrappedTextLayout {
	public void setSpacing(int axis, float spacing) {
		// Axis 0 sets horizontal spacing; any other value sets vertical.
		if (axis==0) {
			horizontalSpacing=spacing;
		} else {
			verticalSpacing=spacing;
		}
	}
	public void setCharOffsets(int[] offsets) {
		charOffsets=ArrayUtil.copyInto2(offsets, charOffsets);
	}
	private int [] charOffsets;
	private float horizontalSpacing;
	private float verticalSpacing;

	@Override
	public float getLineHeight() {
		return wrapped.getLineHeight()+Math.abs(verticalSpacing)*(charOffsets.length-1);
	}

	@Override
	public float measureText(char[] chars, int start, int end) {
		return wrapped.measureText(chars, start, end)+end*Math.abs(horizontalSpacing)*(charOffsets.length-1);
	}

	@Override
	public void drawText2(Canvas2 canvas, char[] chars, int start, int end, float x, float y, int flags) {
		int passCount=charOffsets.length;
		// With negative spacing the first pass starts furthest out and the last lands on the
		// origin: spacing -2 over 3 passes draws at x+4, x+2, x.
		float x0=(horizontalSpacing<0) ? x-horizontalSpacing*(passCount-1) : x;
		float y0=(verticalSpacing<0) ? y-verticalSpacing*(passCount-1) : y;
		for (int i=0; i<passCount; ++i) {
			canvas.setAlphaValue(charOffsets[i]);
			wrapped.drawText2(canvas, chars, start, end, x0, y0, flags);
			x0+=horizontalSpacing;
			y0+=verticalSpacing;
		}
	}
}
