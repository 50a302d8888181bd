/*
 * Contract for objects that show one frame of a set and report a width and height; setFrame is
 * just setIndex.
 */
package com.nornetor.graphics.sprite;

public interface Renderable {
	void setIndex( int idx );

	default void setFrame( int idx ) {
		setIndex( idx );
	}
	void setRect( int fidx, int flipV, float l, float t, float r, float b, 
			                                              int hAlign );

	int getWidth();
	int getHeight();
}
