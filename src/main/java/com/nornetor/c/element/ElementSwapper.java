package com.nornetor.c.element;

import com.nornetor.c.sort.SortSwapListener;

/**
 * Does the swapping of two entries in its Element array during a sort.
 */
public class ElementSwapper implements SortSwapListener {

	private Element[] elements;

	@Override
	public void onSwap(int p1, int p2) {
		// Both indices must be in range of the array; the swap is in place.
		Element e = elements[p1];
		elements[p1] = elements[p2];
		elements[p2] = e;
	}

}
