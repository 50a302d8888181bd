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
}
