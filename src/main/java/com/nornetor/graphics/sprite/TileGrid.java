/*
 * Describes a sheet of equally sized cells: the first cell's corner, the cell size, the step
 * between cells, the columns, rows and used count, and whether cells are numbered along rows or
 * down columns. cellX and cellY turn a cell number into a position, and reflow cuts a run of cells
 * into a new grid. Every field is final, so the divide, flip and offset methods return new grids.
 * findCell locates a cell number across an array of grids laid end to end.
 */
package com.nornetor.graphics.sprite;

import com.nornetor.c.q.geometry.AspectRatio;
import com.nornetor.scene.node.LayoutUtil;
import com.nornetor.core.util.Copyable;
import com.nornetor.c.q.matrix.Translation;

public class TileGrid implements AspectRatio,Copyable {
	
	/**
	 * Top-left corner of cell 0.
	 */
	private final float  originX, originY;
	public final float   cellWidth, cellHeight, stepX, stepY;
	/**
	 * Subtracted from the origin in getLeft and getTop, so they shift the reported left and top
	 * without moving any cell.
	 */
	private final float  offsetX, offsetY;
	public final int     columns, rows, count;
	/**
	 * Cell height over width when built through the eleven-argument constructor (sy/sx);
	 * getAspectRatio returns its inverse.
	 */
	private final float scale;
	/**
	 * The cell width again, under the name the level code reads to compare sprite sizes.
	 */
	public final float   transform;
	
	/**
	 * Stored inverted: a flag argument of 0 means true, and getRowMajorFlag and getSingleLineFlag
	 * give back the same 0/1 encoding.
	 */
	private final boolean rowMajor, singleLine;
	
	public TileGrid( float left, float top,
									 float sx, float sy,
									 float stepX, float stepY,
									 float ox, float oy,
									 int nx, int ny, int n,
									 int rj, int sl, float aspect ) {
		originX = left;             originY = top;
		cellWidth = sx;          cellHeight = sy;
		transform = sx;
		this.stepX = stepX;        this.stepY = stepY;
		offsetX = ox;            offsetY = oy;
		scale = aspect;

		columns = nx;
		rows = ny;
		count = n;
		
		rowMajor = (rj == 0);
		singleLine = (sl == 0);
	}
	
	public TileGrid( float left, float top, float sx, float sy,
									 float stepX, float stepY,
							     int nx, int ny, int n, int oj, int rj ) {
		// The offsets come from LayoutUtil, using the cell's horizontal and vertical span and oj.
		// The single-line argument is 1, so singleLine is false, and the scale is sy/sx.
		this( left, top, sx, sy, stepX, stepY,
				  LayoutUtil.pickHorizontal( left, left+sx, oj ),
				  LayoutUtil.pickVertical( top, top+sy, oj ), nx, ny, n, rj, 1, sy/sx );
	}
	
	public TileGrid( float left, float top, float sx, float sy,
									 float stepX, float stepY, int nx, int ny, int oj ) {
		// Uses all nx*ny cells, numbered along rows.
		this( left, top, sx, sy, stepX, stepY, nx, ny, nx*ny, oj, 0 );
	}

	public TileGrid( float left, float top, float sx, float sy,
									 int nx, int ny, int oj ) {
		// Step equals cell size, so cells sit edge to edge.
		this( left, top, sx, sy, sx, sy, nx, ny, oj );
	}

	public TileGrid( float left, float top, float sx, float sy, int n ) {
		this( left, top, sx, sy, sx, sy, 1, 1, n );
	}
	
	public TileGrid( TileGrid g ) {
		this.originX = g.originX;
		this.originY = g.originY;
		
		this.cellWidth = g.cellWidth;
		this.cellHeight = g.cellHeight;
		this.transform = g.transform;
		this.stepX = g.stepX;
		this.stepY = g.stepY;
		this.offsetX = g.offsetX;
		this.offsetY = g.offsetY;
		this.scale = g.scale;
		this.columns = g.columns;
		this.rows = g.rows;
		this.count = g.count;
		this.rowMajor = g.rowMajor;
		this.singleLine = g.singleLine;
	}

	/**
	 * Divides every length by the integer factors in float arithmetic, so a 64-wide cell with
	 * scaledX 2 becomes 32. Counts and numbering order stay the same, and singleLine is set true.
	 */
	public TileGrid( TileGrid g, int scaledX, int scaledY ) { // Divide
		this.originX = g.originX / scaledX;
		this.originY = g.originY / scaledY;
		
		this.cellWidth = g.cellWidth / scaledX;
		this.cellHeight = g.cellHeight / scaledY;
		this.transform = this.cellWidth;
		this.stepX = g.stepX / scaledX;
		this.stepY = g.stepY / scaledY;
		
		this.offsetX = g.offsetX / scaledX;
		this.offsetY = g.offsetY / scaledY;
		this.scale = g.scale;
		this.columns = g.columns;
		this.rows = g.rows;
		this.count = g.count;
		this.rowMajor = g.rowMajor;
		this.singleLine = true;
	}
		
	/**
	 * All fields are final primitives, so the copy shares nothing with this grid.
	 */
	@Override
	public Object copy() { return new TileGrid( this ); }
	
	public TileGrid subGrid( int dx, int dy ) {
		return new TileGrid( this, dx, dy );
	}

	public TileGrid subGrid( int scaled ) {
		return new TileGrid( this, scaled, scaled );
	}

	public TileGrid flipHorizontal() {
		// Starting at the right edge with a negative width runs each cell right to left. Adding
		// cellWidth to the offset keeps getLeft unchanged, since (originX + w) - (offsetX + w)
		// equals originX - offsetX.
		return new TileGrid( originX + cellWidth,
															 originY, -cellWidth, cellHeight, 
															 stepX, stepY, offsetX+cellWidth, offsetY,
															 columns, rows, count,
															 getRowMajorFlag(), getSingleLineFlag(),
															 scale );
	}
	
	public TileGrid offsetBy( float ox, float oy ) {
		// Only the offsets change, so cell positions stay put while getLeft and getTop move by -ox
		// and -oy.
		return new TileGrid( originX, originY, cellWidth, cellHeight,
				stepX, stepY,
				offsetX + ox, offsetY + oy,
				columns, rows, count,
				getRowMajorFlag(), getSingleLineFlag(),
				scale );
		
	}

	public TileGrid reflow( int start, int n ) {
		int rmaj = getRowMajorFlag();
		int colNew, rowNew;
		
		// Keeps the numbering order. Along rows it uses up to the old column count and as many
		// rows as needed: 4 columns with n 6 give 4 columns and (5/4)+1 = 2 rows. Down columns the
		// roles swap.
		if( rmaj == 0 ) {
			colNew = Math.min( n, columns );
			rowNew = ((n-1) / columns)+1;
		}
		
		else {
			colNew = ((n-1) / rows)+1;
			rowNew = Math.min( n, rows );
			
		}
																	 
		// The new grid starts at cell start. Its offset is the distance back to this grid's left
		// and top, so getLeft and getTop of the result equal those of this grid.
		float left = cellLeft( start ), top = cellTop( start );
		return new TileGrid( left, top,
																	 cellWidth, cellHeight, stepX, stepY,
																	 left-getLeft(), top-getTop(),
																	 colNew, rowNew, n, rmaj, 
																	 getSingleLineFlag(), scale );
	}

	public final int getCount() { return count; } 
	public final int getRowMajorFlag() { return rowMajor ? 0 : 1; }
	public final int getSingleLineFlag() { return singleLine ? 0 : 1; }
	
	/**
	 * Row-major uses column n % columns and row n / columns; column-major uses column n / rows and
	 * row n % rows. With 4 columns, cell 6 sits at originX + 2·stepX and originY + stepY.
	 */
	public final float cellX( int n ) {
		return rowMajor ? (originX + (stepX * (n % columns))) :
											(originX + (stepX * (n / rows)));
	}

	public final float cellY( int n ) {
		return rowMajor ? (originY + (stepY * (n / columns))) :
										  (originY + (stepY * (n % rows)));
	}			
	
	public final float cellRight( int n ) {
		return cellX( n ) + cellWidth;
	}

	public final float cellBottom( int n ) {
		return cellY( n ) + cellHeight;
	}
	
	public final float cellLeft( int n ) {
		return cellX( n );
	}
	
	public final float cellTop( int n ) {
		return cellY( n );
	}
	
	public final float getCellWidth() { return cellWidth; }
	public final float getCellHeight() { return cellHeight; }
	public final float getLeft() { return originX - offsetX; }
	public final float getTop() { return originY - offsetY; }
	
	/**
	 * When scale is height over width, this is width over height: a 32 by 16 cell gives 2.
	 */
	@Override
	public final float getAspectRatio() { return 1/scale; }
	@Override
	public final float getInverseAspectRatio() { return scale; }

	/**
	 * Height per unit of width (sy/sx), so width² times it is the cell's area at that width.
	 */
	public final float getDensity() { return getInverseAspectRatio(); }
	
	/**
	 * Treats the grids as one run of cells in array order and returns the index of the grid
	 * holding cellId. When offset isn't null, it writes the cell's number within that grid to
	 * offset[0]. With counts 4 and 6, cell 5 gives grid 1 and offset 1. Cell 10 gives -1 and
	 * leaves offset alone, as does an empty array.
	 */
	public static final int findCell( TileGrid[] gridset, int cellId,
																		int[] offset ) {
		int i = 0, firstCell = 0;
		
		while( i < gridset.length ) {
			int count = gridset[i].getCount();
			if( (firstCell + count ) <= cellId ) {
				firstCell += count;
				i++;
			}
			
			else {
				if( offset != null )
					offset[0] = cellId - firstCell;
	
				return i;
			}
		}
		
		return -1;
	}
	

	/**
	 * Grid of n cells starting at cell start; see reflow.
	 */
	public TileGrid cellAt( int start, int n ) {
		return reflow( start, n );
	}

	public TileGrid flipped() {
		return flipHorizontal();
	}

	/**
	 * Size of one cell.
	 */
	public final float getWidth() { return cellWidth; }
	public final float getHeight() { return cellHeight; }
	public final float getNormalizedWidth() { return cellWidth; }
	public final float getNormalizedHeight() { return cellHeight; }

	/**
	 * A translation by (x, y), e.g. to move a sprite's origin to its cell centre.
	 */
	public final Translation createTranslation( float x, float y ) {
		// A new Translation on every call, with z fixed at 0.
		Translation t = new Translation();
		t.setTranslationXYZ( x, y, 0 );
		return t;
	}
}
