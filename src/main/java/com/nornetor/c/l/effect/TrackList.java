/*
 * Fixed array of track items; getCount and getEntry alias getItemCount and getItem, and an
 * out-of-range index throws ArrayIndexOutOfBoundsException.
 */
package com.nornetor.c.l.effect;

public abstract class TrackList
{
	private final TrackItem[] items;

	public TrackList(TrackItem[] items)
	{
		this.items = items;
	}

	public final int getItemCount()
	{
		return items.length;
	}

	public final int getCount()
	{
		return getItemCount();
	}

	public final TrackItem getEntry(int index)
	{
		return getItem(index);
	}

	public final TrackItem getItem(int index)
	{
		return items[index];
	}

	public String[][] getItemNames()
	{
		return null;
	}
}
