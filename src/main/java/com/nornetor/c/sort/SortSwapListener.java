package com.nornetor.c.sort;

/**
 * Optional functionality for delegates of the sort methods
 * to get notification of when two elements are swapped.
 */
public interface SortSwapListener extends SwapListener
{
}
