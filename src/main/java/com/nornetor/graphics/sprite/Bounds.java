/*
 * Accumulates, over TileGrids, the total cell count and the smallest and largest cell width and
 * height. The constructor folds an array in through includeAll, and include can add more grids
 * later.
 */
package com.nornetor.graphics.sprite;

public class Bounds {
	public int   count;

	public float minX = Float.MAX_VALUE,
							 minY = Float.MAX_VALUE,
							 maxX = Float.MIN_VALUE,
							 maxY = Float.MIN_VALUE;

	public Bounds( TileGrid[] grids ) {
		includeAll( grids );
	}
	
	public void include( TileGrid g ) {
		count += g.getCount();
		
		float cx = g.getCellWidth(), cy = g.getCellHeight();
		minX = Math.min( minX, cx );
		minY = Math.min( minY, cy );
		maxX = Math.max( maxX, cx );
		maxY = Math.max( maxY, cy );		
	}
	
	public void includeAll( TileGrid[] any ) {
		for( int i=0; i<any.length; i++ )
			include( any[i] );
	}
	
}
