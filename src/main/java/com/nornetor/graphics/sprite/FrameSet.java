package com.nornetor.graphics.sprite;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.lookup.ConditionSet;

/**
 * Condition set keyed by path and tags that holds an ordered list of frames.
 */
public class FrameSet extends ConditionSet {
	private ObjectArray frames;
	
	public FrameSet( int[] path, String[] tags, ImageFragment[] frames ) {
		super( path, 2, tags );
		
		// A null array adds nothing. frames stays unallocated until the first addFrame, and
		// frameCount and getFrame treat it as empty until then.
		if( frames != null ) {
			for( int i=0; i<frames.length; i++ )
				addFrame( frames[i] );
		}
	}
	public FrameSet( int[] path, String name, ImageFragment frame ) {
		this( path, new String[] { name }, new ImageFragment[] { frame } );
	}
	
	/**
	 * Builds the two-element path parentId, id with a single tag.
	 */
	public FrameSet( int parentId, int id, String name, ImageFragment[] frames ) {
		this( new int[] { parentId, id }, 
									new String[] { name }, frames );
	}

	public FrameSet( int parentId, int id, String name, ImageFragment frame ) {
		this( new int[] { parentId, id }, 
										new String[] { name }, new ImageFragment[] { frame } );
	}

	/**
	 * One fragment covering n cells of the grid, starting at offset.
	 */
	public FrameSet( int parentId, int id, String name, TileGrid grid, TileGrid texture, int offset, int n ) {
		this( parentId, id, name, new ImageFragment( grid, texture, offset, n ) );
	}

	public FrameSet( int parentId, int id, String name, TileGrid grid, TileGrid texture, int offset ) {
		this( parentId, id, name, grid, texture, offset, 1 );
	}

	/**
	 * One fragment covering every cell of the grid.
	 */
	public FrameSet( int parent, int id, String name, TileGrid grid, TileGrid t  ) {
		this( parent, id, name, grid, t, 0, grid.getCount() );
	}
	
	public void addFrame( ImageFragment frame ) {
		// Allocated on the first frame.
		if( frames == null ) frames = new ObjectArray( 1, 4 );		
		
		frames.add( frame );
	}
	
	public final ImageFragment getFrame( int i ) {
		// An index past the end gives null instead of an exception.
		return (frames != null && i < frames.getSize()) ? (ImageFragment) frames.get( i ) : null;
	}

	public final ImageFragment getFirstFrame() {
		return getFrame( 0 );
	}
	
	public final int frameCount() {
		return (frames == null) ? 0 : frames.getSize();
	}

	/**
	 * The image of the set: the value of its first entry.
	 */
	public final ImageData getImage() {
		return firstObject();
	}

	public final ImageData getSource() {
		return getImage();
	}

	public final ImageFragment getMainFrame() {
		return getFirstFrame();
	}

	/**
	 * Logical height of the first frame, in the pixels of its grid.
	 */
	public final float getHeight() {
		return getFirstFrame().getLogicalWidth();
	}
}
