package com.nornetor.ui.screens;

import com.nornetor.c.flags.BitFlags;

/**
 * Flag set handed to ScreenHost.matches when counting hosts.
 */
public class OrderedList extends BitFlags
{
	public OrderedList(int flags)
	{
		addFlags(flags);
	}

	/** @return true if any of the given flags is in the list */
	public final boolean contains(int flags)
	{
		return hasAnyFlag2(flags);
	}

	public final boolean containsType(int flags)
	{
		return contains(flags);
	}
}
