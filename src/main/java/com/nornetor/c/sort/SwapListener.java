/*
 * Callback given the two indices a sort such as ShortArraySorter has just exchanged.
 */
package com.nornetor.c.sort;

public interface SwapListener
{
	public void onSwap(int index1, int index2);
}
