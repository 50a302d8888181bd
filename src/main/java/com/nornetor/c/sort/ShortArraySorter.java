package com.nornetor.c.sort;

public class ShortArraySorter
{
	/**
	 * Bubble-sorts the first length elements ascending, reporting each swap to the listener.
	 */
	public static void sort(short[] array, int length, SwapListener listener)
	{
		// Lengths below 2 do nothing. Equal elements are never swapped, so their order is kept.
		int n = length;
		while (--n > 0) {
			for (int i = 0; i < n; i++) {
				if (array[i] > array[i + 1]) {
					short m = array[i + 1];
					array[i + 1] = array[i];
					array[i] = m;
					if (listener != null) {
						listener.onSwap(i, i + 1); }
				}
			}
		}
	}
}
