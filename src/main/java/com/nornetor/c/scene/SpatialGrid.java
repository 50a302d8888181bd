/*
 * Groups scene nodes into lists keyed by a row and column pair. keys and cells are kept in step:
 * createCell takes the new id from keys.size() before adding to both, so a key's index in keys is
 * its list's index in cells. dispose disposes every list and drops both tables, after which the
 * grid cannot be used.
 */
package com.nornetor.c.scene;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.core.util.Disposable;
import com.nornetor.core.util.DisposeUtil;

public class SpatialGrid implements Disposable
{
	private PairSet keys = new PairSet(16, 16);
	private final int cellSize;
	private ObjectArray cells;  
	private final GameWorld owner;
	private boolean dirty;
	
	public SpatialGrid(GameWorld owner, boolean dirty, int cellSize)
	{
		this.cellSize = 16;
		this.owner = owner;
		this.dirty = dirty;
		// The argument sets the initial capacity and growth step of both tables.
		keys = new PairSet(cellSize, cellSize);
		cells = new ObjectArray(cellSize, cellSize);
	}
	
	public void dispose()
	{
		int count = cells.size();
		for (int i = 0; i < count; i ++)
		{
			ObjectArray cell = (ObjectArray)cells.get(i);
			DisposeUtil.disposeList(cell);
		}
		cells = null;
		keys = null;
	}

	protected ObjectArray findCell(int row, int column, boolean create)
	{
		int id = keys.indexOfPair(row, column, create);
		// When indexOfPair returns -1, a new cell is created here.
		if (id == -1)
		{
			id = createCell(row, column);
		}
		return (ObjectArray)cells.get(id);
	}
	
	protected ObjectArray getCell(int row, int column)
	{
		return findCell(row, column, true);
	}

	public void add(SceneNode e)
	{
		insert(e);
	}

	public void insert(SceneNode e)
	{
		ObjectArray list = getCell(e.row(), e.column());
		// No duplicate check: inserting a node twice lists it twice.
		list.add(e);
	}
	
	protected int createCell(int row, int column)
	{
		int id = keys.size();
		keys.addPair(row, column);
		ObjectArray list = new ObjectArray(16);
		cells.add((Object)list);
		return id;
	}
}
