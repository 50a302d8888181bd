/*
 * Filter accepting only ColoredElement instances, subclasses included.
 */
package com.nornetor.scene.node;

import com.nornetor.core.util.Filter;

public class ColoredElementFilter extends Filter {

	@Override
	public boolean accepts(Object anElement) {
		// A null element fails instanceof and is rejected.
		return anElement instanceof ColoredElement;
	}
}
