/*
 * Appends each item whose cached value ValueMatcher accepts against value and expected; every
 * element must be a ScreenItem, and reading a cached value may build it.
 */
package com.nornetor.ui.screens;

import com.nornetor.core.util.ValueMatcher;

public abstract class ItemSelector
{
    public static void collectMatchingItems(com.nornetor.array.ObjectArray items, com.nornetor.game.core.IntValue value, int expected, com.nornetor.array.ObjectArray results)
    {
    	for (int i = 0, n = items.size(); i < n; i ++)
    	{
    		ScreenItem item = (ScreenItem) items.get(i);
    		if (ValueMatcher.matches(value, item.getCachedValue(), expected))
    			results.add(item);
    	}
    }
}
