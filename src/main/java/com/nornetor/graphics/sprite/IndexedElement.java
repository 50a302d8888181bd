/*
 * A ColoredElement that carries one int value. The copy constructor takes that value over, and
 * setValue stores a new one and asks for a redraw.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.scene.node.ColoredElement;
import com.nornetor.scene.node.SceneContainer;

public class IndexedElement extends ColoredElement {
	protected int value;
	
	public IndexedElement( SceneContainer container, int id,
			                                    int hue, int layout ) {
		super( container, id, hue, layout );
	}
	
	public IndexedElement( IndexedElement copy ) {
		super( copy );
		
		this.value = copy.value;
	}
	
	public void setValue( int id ) {
		value = id;
		
		requestRedraw();
	}
}
