package com.nornetor.scene.entity;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.iter.TreeWalker;
import com.nornetor.c.lookup.CellMatcher;
import com.nornetor.c.lookup.CellUpdater;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.core.util.AbstractSink;
import com.nornetor.core.util.CountingSink;
import com.nornetor.scene.shape.HasShapeIdFilter;
import com.nornetor.scene.shape.ShapeNames;

abstract public class SceneEntities
{
	/**
	 * One cursor is shared by every call and keeps the current entity in a field, so concurrent
	 * walks interfere.
	 */
	public static final SceneEntityCursor CURSOR = new SceneEntityCursor();

	/**
	 * Walk the XML tree of SceneEntities with a Sink to process results
	 * @param entity root of tree
	 * @param sink to process each entity
	 * @return result of sink processing
	 */
	public static Object find(SceneEntity entity, AbstractSink sink)
    {
		Object result = TreeWalker.walk(sink, CURSOR, entity);
		// finish runs after the whole walk and before the result is returned.
		sink.finish();
    	return result;
    }

	//==============================================================================
	/**
	 * Walk the XML tree, updating the cells in pairs
	 * @param xml root of tree
	 * @param pairs list of cells to update
	 */
	public static void forEach(SceneEntity xml, PairSet pairs)
	{
		CellUpdater collector = new CellUpdater();
		collector.configureDefault(pairs);
		find(xml, collector);
	}

	//==============================================================================
	/**
	 * Copy references to all SceneEntities at
	 * this coordinate into the collector
	 * @param xml root of tree
	 * @param row coordinate for each cell
	 * @param column coordinate
	 * @param result array to receive the matching entities
	 * @return result of sink processing
	 */
	public static Object queryRange(SceneEntity xml, int row, int column, ObjectArray result)
	{
	   	CellMatcher filter = new CellMatcher();
		CountingSink sink = new CountingSink();

    	// Configure filter, sink and type filter within collector
    	filter.setTarget(row, column);
	
		// Entities whose type and subtype match the target are collected into the caller's result
		// array.
		sink.configure(result, filter);
		
		return find(xml, sink);
	}
	
	//==============================================================================
	/**
	 * Collect all of the shapeIDs from all SceneEntities in this instance
	 * @param xml root of tree
	 * @param result array to receive the shapeIDs
	 */
	public static void collect(SceneEntity xml, ObjectArray result)
	{
		HasShapeIdFilter filter = new HasShapeIdFilter();
		CountingSink sink = new CountingSink();
		// Matching entities are gathered here first, and only their shape ids go into result.
		ObjectArray entities = new ObjectArray(32, 64);

		sink.configure(entities, filter);			
	   	find(xml, sink);	   	   	
	   				
		ShapeNames.copyShapeIds(entities, result);
		// Duplicates are removed across the whole result, including entries the caller had added
		// before this call.
		ArrayUtil.removeDuplicates(result, 0, result.size());
	}
}
