package com.nornetor.core.scene.effect.physics;

import com.nornetor.graphics.sprite.TileGrid;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.text.Tokenizer;

import java.util.Hashtable;

/**
 * Builds TileGrids from '-'-separated integer lists found in image properties.
 */
public abstract class GridFactory {
	
	/**
	 * Create a tile grid from the "grid", "gridS" or "gridSN" property, each a list of
	 * integers separated by '-'. The optional "gridOrder" property selects the order of the tiles.
	 *  
	 * @param properties the properties of the image
	 * @param layer the layer of the grid
	 * @param xSliceBase the x coordinate of the slice base; NEGATIVE_INFINITY uses the grid's own x
	 * @param ySliceBase the y coordinate of the slice base; NEGATIVE_INFINITY uses the grid's own y
	 * @param sliceId the id of the slice
	 * @return the grid, or null if none of the grid properties is present
	 */
	static TileGrid createGridFixture(Hashtable properties, int layer, float xSliceBase, float ySliceBase, String sliceId) {
		TileGrid result = null;
		
		// Order 0 is used when gridOrder is absent.
		int order = 0;
		String gridOrder = (String)properties.get("gridOrder");
		if (gridOrder != null)
			order = MathUtil.orderIndex(gridOrder);
		
		// Precedence is grid, then gridS, then gridSN. Only the first one present is used. Fewer
		// fields than required throw ArrayIndexOutOfBoundsException, and a non-integer field
		// throws NumberFormatException.
		String v = (String)properties.get("grid");
		if (v != null) {
			// The layout is x-y-w-h-cols-rows, with tiles the same size as w and h. For example,
			// "0-0-32-48-4-2" gives 4 x 2 = 8 tiles of 32 x 48.
			String[] parts = new Tokenizer(v, '-').getTokens();
			int ch = Integer.parseInt(parts[4]);
			int cv = Integer.parseInt(parts[5]);
			// Fields are parsed as int and widened to float, so decimal fields are rejected.
			float x = Integer.parseInt(parts[0]);
			float y = Integer.parseInt(parts[1]);
			float w = Integer.parseInt(parts[2]);
			float h = Integer.parseInt(parts[3]); 

			// the slice base falls back to the grid's origin
			result = new TileGrid(
				x, y, 
				w, h, 
				Integer.parseInt(parts[2]), Integer.parseInt(parts[3]),
				xSliceBase == Float.NEGATIVE_INFINITY ? x : xSliceBase,
				ySliceBase == Float.NEGATIVE_INFINITY ? y : ySliceBase,
				ch, cv, ch * cv, order, layer, h/w);
			}
		else {
			v = (String)properties.get("gridS");
			if (v != null) {
				// The layout is x-y-w-h-tileW-tileH-cols-rows, so the tile size is given
				// separately from w and h.
				String[] parts = new Tokenizer(v, '-').getTokens();
				int ch = Integer.parseInt(parts[6]);
				int cv = Integer.parseInt(parts[7]);
				float x = Integer.parseInt(parts[0]);
				float y = Integer.parseInt(parts[1]);
				float w = Integer.parseInt(parts[2]);
				float h = Integer.parseInt(parts[3]); 

				result = new TileGrid(x, y,
					w, h,
					Integer.parseInt(parts[4]), Integer.parseInt(parts[5]),
					xSliceBase == Float.NEGATIVE_INFINITY ? x : xSliceBase,
					ySliceBase == Float.NEGATIVE_INFINITY ? y : ySliceBase,
					ch, cv, ch * cv, order, layer, h/w);
			} 
			else {
				v = (String)properties.get("gridSN");
				if (v != null) {
					// The layout is x-y-w-h-tileW-tileH-cols-rows-count. It has nine fields, and
					// the count is given directly instead of computed as cols * rows.
					String[] parts = new Tokenizer(v, '-').getTokens();
					float x = Integer.parseInt(parts[0]);
					float y = Integer.parseInt(parts[1]);
					float w = Integer.parseInt(parts[2]);
					float h = Integer.parseInt(parts[3]); 

					result = new TileGrid(x, y, 
						w, h, 
						Integer.parseInt(parts[4]), Integer.parseInt(parts[5]),
						xSliceBase == Float.NEGATIVE_INFINITY ? x : xSliceBase,
						ySliceBase == Float.NEGATIVE_INFINITY ? y : ySliceBase,
						Integer.parseInt(parts[6]), Integer.parseInt(parts[7]), Integer.parseInt(parts[8]), order, layer, h/w);
				}
			}
		}
		
		return result;
	}

}
