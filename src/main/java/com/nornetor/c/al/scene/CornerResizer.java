/*
 * Builds four child entities as corner handles, keeps them laid out as boxes a fifth of the node's
 * path in size at its corners, and turns pointer drags into resizes of the parent node. render
 * re-runs layoutCorners only when the path no longer matches baseBounds, which layoutCorners
 * itself records. handleEvent passes event 128 to resizeFor, tagged with the sending corner's tag
 * code, or -2 when this node sent it. resizeTarget either defers to the base class or resizes the
 * parent itself: it grows the bounds by the drag, can hold an aspect ratio, relays out the
 * corners, draws markers and shifts the parent's paint transform.
 */
package com.nornetor.c.al.scene;

import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.geometry.ShapeMath;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.util.CountingSink;
import com.nornetor.core.ui.resize.Resizer;
import com.nornetor.input.event.InputConsumer;
import com.nornetor.input.event.PointerEvent;
import com.nornetor.input.event.PointerTrack;

/**
 * Implement corner resizer functionality for a single node.
 */
public class CornerResizer extends ListenerEntity implements Resizer {
    //========================================================
    // Fields.
    //========================================================
    
    /**
     * Default base representation of the corner ids.
     */
    private static final int[] cornerIds = new int[] {
        4, 5,
        6, 7
    };
    
    //========================================================
    // "Global" Fields and methods.
    //========================================================
    
    /**
     * Alternative offset.
     */
    private Box3 extraOffset;
    
    /**
     * Working temporary base bounds.
     */
    private Box3 baseBounds = new Box3();
    
    /**
     * Aspect ratio resize, zero implies none.
     */
    private float aspectRatio = 0.0f;
    
    //========================================================
    // Constructor.
    //========================================================
    
    /**
     * Constructor.
     * @param world The manager.
     * @param kinds The corner manager kinds.
     */
    public CornerResizer( GameWorld world, int kinds ) {
        super( world, kinds );
        
        // Construct corner resizer buttons to fixed properties.
        int i, len = cornerIds.length;
        
        // One child is made per entry of cornerIds, so the ids 4 to 7 are the same values
        // layoutCorners matches against each child's tagCode(); a child whose tag matches no case
        // gets no bounds.
        for( i = 0; i < len; ++i ) {
            Entity c = ( Entity )world.createChild( 10,
            		4 );
            
            // Set id info and consumer.
            c.setCornerId( cornerIds[ i ] );
            c.setConsumer( ( InputConsumer )this );
            
            // Flags for the corner.
            c.setFilterFlags( 7088 );
            
            addChild( c );
        }
    }

    /**
     * Copy constructor.
     * @param src The source.
     */
    public CornerResizer( CornerResizer src ) {
    	// baseBounds is copied with set() into this instance's own Box3, so later layouts of
    	// either copy do not move the other's recorded bounds.
    	super( src );
    	
    	baseBounds.set( src.baseBounds );
    	aspectRatio = src.aspectRatio;
    }
    
    @Override
    public Object copy() {
    	return new CornerResizer( this );
    }
       
    @Override
    public void setParentNode( SceneNode parent ) {
        // The corners are re-parented to this resizer and start non-interactive each time the
        // resizer gets a parent; onStateChanged later switches them through
        // NodeUtils.setChildrenFlag.
        super.setParentNode( parent );
        
        // Configure each corner.
        int i, len = getChildCount();
        
        for( i = 0; i < len; ++i ) {
            Entity c = ( Entity )getChildSlot( i );

            // Set parent and make non-interactive.
            c.setParentNode( this );
            c.setInteractive( false );
        }
    }

	/**
	 * Sets an extra-path offset.
	 * @param b The offset.
	 */
	public void setExtraOffset( Box3 b ) {
		// The offset Box3 is created on first use only, so resizeTarget skips extendBy while
		// extraOffset stays null.
		if( extraOffset == null ) extraOffset = new Box3();
		
		extraOffset.set( b );
	}
    
    /**
     * Sets the aspect ratio, zero signifies none.
     * @param aspect
     */
    public void setAspectRatio( float aspect ) {
    	// resizeTarget reads the ratio as height over width: newHeight = width * aspect and
    	// newWidth = height / aspect, so 0.5 makes a 100 wide box 50 high.
    	this.aspectRatio = aspect;
    }
	
    //========================================================
    // ListenerEntity overrides.
    //========================================================
    
	@SuppressWarnings("cast")
	@Override
	protected void layoutCorners( Box3 path ) {
		// A single pooled box is reused for all four corners, since setBounds is called before the
		// box is overwritten for the next child.
		Box3 cornerBox = Box3.obtain();
        float width = path.getWidth();
        float height = path.getHeight();
        // For a 100 by 50 path each corner box is 20 by 10, anchored inside the path's matching
        // corner.
        float cornerWidth = width * 0.2f;
        float cornerHeight = height * 0.2f;
        
        int i, len = getChildCount();
        
        for( i = 0; i < len; ++i ) {
        	Entity child = ( Entity )getChildSlot( i );
            
            // Tag 4 takes the min X and min Y corner, 5 max X and min Y, 6 min X and max Y, and 7
            // max X and max Y.
            switch( child.tagCode() ) {
                case 4 : {
                    cornerBox.setRect( path.minX, path.minY,
                            (float)( path.minX + cornerWidth ),
                            (float)( path.minY + cornerHeight ) );
                    child.setBounds( cornerBox );
                    break;
                }

                case 5 : {
                    cornerBox.setRect( (float)( path.maxX - cornerWidth ), path.minY,
                            path.maxX, (float)( path.minY + cornerHeight ) );
                    child.setBounds( cornerBox );
                    break;
                }

                case 6 : {
                    cornerBox.setRect( path.minX,
                            (float)( path.maxY - cornerHeight ),
                            (float)( path.minX + cornerWidth ), path.maxY );
                    child.setBounds( cornerBox );
                    break;
                }

                case 7 : {
                    cornerBox.setRect( (float)( path.maxX - cornerWidth ),
                            (float)( path.maxY - cornerHeight ),
                            path.maxX, path.maxY );
                    child.setBounds( cornerBox );
                    break;
                }

                default : break;
            }
        }

        // Return the pooled box.
        Box3.recycle();
        
        // Record base bounds in this instance.
        baseBounds.set( path );
	}
	
	protected final boolean testFlag( int mask ) {
		return hasAnyFlag( mask );
	}

	@Override
	public void render( Ray3D ray, CountingSink sink ) {
		// Re-layout the corners when the path changed.
		Box3 path = getPath();
				
        // Comparing with baseBounds keeps layout off the per-frame path; the corners are rebuilt
        // only when the path differs from the last layout.
        if( testFlag( 2097152 ) ) {
        	if( !path.isSame( baseBounds ) )
        		layoutCorners( path );
        }

        // Let the base render it.
        super.render( ray, sink );
	}
	
	@Override
	public void onStateChanged( int state ) {
		super.onStateChanged( state );
		
        // Only when bit 1 of the state is clear are the corner flags touched, and then bit 0
        // decides whether they are set or cleared.
        if( ( state & 2 ) == 0 ) {
    		boolean active = ( state & 1 ) != 0;
        	NodeUtils.setChildrenFlag( getChildList(), active );
        }
	}
	
	@Override
    public void handleEvent( PooledObject event, Entity source ) {
        super.handleEvent( event, source );
        
        // A dirty event has already been consumed by the base handler, so nothing here runs.
        if( event.dirty ) return;
        
        // Check condition:
        if( ( event.id & 0x1bf0 ) != 0 ) {
        	// Only ids inside mask 0x1bf0 are treated as pointer events, which is what makes the
        	// PointerEvent cast hold.
        	PointerEvent pe = ( PointerEvent )event;
            PointerTrack pointer = pe.getTarget();

            // Every id in 0xb0 marks the event with its source as payload, but only id 128 also
            // resizes, and only while flag 2097152 is set.
            if( ( event.id & 0xb0 ) != 0 ) {
            	if( event.id == 128 ) {
	            	if( testFlag( 2097152 ) ) {
	            		// Resize for the corner that sent the event, or -2 for this node.
	            		resizeFor( pointer, source == this ?
                               -2 : source.tagCode() );
	            	}
            	}
		            	
            	event.setPayload( source );
		    }
        }
	}
	
	@Override
	protected void resizeTarget( PointerTrack pointer,
	        int whichCorner, Vector3 worldDrag ) {
		SceneNode target = getParentNode();
		
		// Drags on this node itself (-2) or on a parent lacking the checked flags take the base
		// resize; only corner drags on such a parent use the local path below.
		if( ( whichCorner == -2 ) ||
				!target.checkFlags( 2, 16384 ) )
			super.resizeTarget( pointer, whichCorner, worldDrag );
		else {
			// Access paint.
	        Transform paint = target.getPaint();
			
	        // Drag is in world space, convert to local space.
	        Vector3 dragLocal = Vector3.obtain();
	        // The parent's paint is copied into a temporary transform and negated, and applying
	        // that to the drag brings the world drag into the parent's local space.
	        Transform tempNode = paint.acquire( 1 );
	        tempNode.applyFrom( paint );
	        tempNode.negate();
	        dragLocal.set( worldDrag );
	        tempNode.addToVector( dragLocal, 0 );
	        paint.release( 1 );
	        
	        // Local drag components.
	        float xAxis = dragLocal.x;
	        float yAxis = dragLocal.y;
	        
	        // path keeps the bounds from before the drag, while pathNew collects the change; the
	        // deltas and the marker anchor later compare the two.
	        Box3 path = Box3.copyPooled( target.getPath() );
	        
	        // New bounds, starting from the current ones.
	        Box3 pathNew = Box3.obtain();
	        pathNew.set( path );
	        
	        // Pick and make axis adjustments.
	        int vertType = ShapeMath.vertexAxisType( whichCorner );
	        int edgeType = ShapeMath.edgeAxisType( whichCorner );
	        
	        float xPath = 0.0f;
	        float yPath = 0.0f;
	        
	        // Type 1 leaves X alone; the other types halve the drag and move both edges by that
	        // half. With type 2, dragging +10 gives xPath 5, minX -5 and maxX +5, so the width
	        // grows by 10; with type 0 a -10 drag also gives xPath 5, so an outward drag on either
	        // side grows the box.
	        switch( vertType ) {
	            case 0: {
	                xAxis *= 0.5f;
	                xPath = -xAxis;
	                break;
	            }
	            
	            case 1: break;
	            
	            default: {
                    xAxis *= 0.5f;
                    xPath = xAxis;
	                break;
	            }
	        }
	        
	        // The vertical axis follows the same rule as X, using the edge type.
	        switch( edgeType ) {
	            case 0: {
	                yAxis *= 0.5f;
	                yPath = -yAxis;
	                break;
	            }

	            case 1: break;

	            default: {
	                yAxis *= 0.5f;
	                yPath = yAxis;
	                break;
	            }
	        }
	        
	        // Update box with path changes.
	        if( ( xPath != 0.0f ) || ( yPath != 0.0f ) ) {
		        if( xPath != 0.0f ) {
		        	pathNew.minX += -xPath;
		        	pathNew.maxX += xPath;
		        }
		        if( yPath != 0.0f ) {
		        	pathNew.minY += -yPath;
		        	pathNew.maxY += yPath;
		        }
	
		        // Apply the extra offset, if any.
		        if( extraOffset != null )
		        	pathNew.extendBy( extraOffset );
	
		        // Without a set ratio, keep the current one when the
		        // pointer's owner reports -2147483646.
		        float targetAspect = aspectRatio;
		        // With no fixed ratio, the owner's check with -2147483646 makes the resize keep
		        // the box's current ratio.
		        if( ( targetAspect == 0.0f ) &&
		        	pointer.getOwner().isControlPressed( -2147483646 ) ) {
		        	targetAspect = path.aspectRatio();
		        }
		        
		        // Apply aspect ratio based on largest change.
		        if( targetAspect != 0.0f )
		        {
		        	// The axis that moved less is derived from the other. Ratio 0.5 and new height
		        	// 60 give newWidth 120; from an old width of 100, delta is 20, so type 2 sets
		        	// xAxis to 10 and type 0 to -10.
		        	if( Math.abs( xAxis ) < Math.abs( yAxis ) ) {
		        		float newWidth = pathNew.getHeight() / targetAspect;
		        		float delta = newWidth - path.getWidth();

		        		if( vertType == 0 )
		        			xAxis = -delta / 2.0f;
		        		else if( vertType == 2 )
		        			xAxis = delta / 2.0f;
		        		
		        		pathNew.resizeAxis( 0, newWidth );
		        	}
		        	else {
		        		float newHeight = pathNew.getWidth() * targetAspect;
		        		float delta = newHeight - path.getHeight();

		        		if( edgeType == 0 )
		        			yAxis = -delta / 2.0f;
		        		else if( edgeType == 2 )
		        			yAxis = delta / 2.0f;
		        		
		        		pathNew.resizeAxis( 1, newHeight );
		        	}
		        }	        

                // If change valid, pass to layout action.
	            if( pathNew.outcodeOf() == 0 ) {
	            	// The box is applied only when outcodeOf() reports 0; otherwise pathNew keeps
	            	// its unvalidated size and only the drag passes on.
	            	NodeUtils.fireToTree( target, 2, 1 );
	            	
		            // layoutCorners stores pathNew in baseBounds, so the next render finds them
		            // equal and does not lay out again.
		            layoutCorners( pathNew );
		            target.setBounds( pathNew );
	            
	                // Drop the drag on an axis the target did not take.
	                Box3 pathValidate = target.getPath();
	                float newWidth = pathNew.getWidth();
	                float newHeight = pathNew.getHeight();
	                
	                // When the parent's bounds differ from the requested width or height, that
	                // axis's drag is dropped so the paint shift below does not move the parent on
	                // that axis.
	                if( pathValidate.getWidth() != newWidth ) {
	                    xAxis = 0.0f;
	                	pathNew.resizeAxis( 0, newWidth );
	                }
	                if( pathValidate.getHeight() != newHeight ) {
	                    yAxis = 0.0f;
	                	pathNew.resizeAxis( 1, newHeight );
	                }
	            }
	        }

	        // Apply the remaining drag.
	        if( ( xAxis != 0.0f ) || ( yAxis != 0.0f ) ) {
	        	Drawable drawable = getDrawable();
	    		
	        	if( drawable != null ) {
	        		// The deltas are relative changes: a width going from 100 to 120 gives 0.2,
	        		// and a shrink gives a negative value.
	        		float xDelta = ( pathNew.getWidth() / path.getWidth() ) - 1.0f;
	        		float yDelta = ( pathNew.getHeight() / path.getHeight() ) - 1.0f;
	        		Vector3 anchor = Vector3.obtain();
	        		Vector3 inset = Vector3.obtain();
	        	
	        		// Anchor at the mirrored corner.
	        		path.getCorner( ShapeMath.mirrorIndex( whichCorner ),
	        				anchor );
	        		
	        		// Determine whether +ve/+ve, +ve/-ve, -ve/+ve, -ve/-ve.
	        		if( ( xDelta >= 0.0f ) && ( yDelta >= 0.0f ) ) {
	        			// Growth on both axes draws one marker with true; shrinking on both draws
	        			// the negated deltas with false; mixed signs draw each axis on its own
	        			// below.
	        			inset.set( xDelta, yDelta, 0.0f );
	        			drawable.draw( target, anchor, inset, true );
	        		}
	        		else if( ( xDelta <= 0.0f ) && ( yDelta <= 0.0f ) ) {
	        			inset.set( -xDelta, -yDelta, 0.0f );
	        			drawable.draw( target, anchor, inset, false );
	        		}
	        		else {
	        			// Do the horizontal and vertical markers separately.
		        		if( xDelta > 0.0f ) {
		        			// The growing axis is drawn with true and the shrinking one with
		        			// false, each from the corner opposite the dragged one.
		        			inset.set( xDelta, 0.0f, 0.0f );
		        			drawable.draw( target, anchor, inset, true );

		        			inset.set( 0.0f, yDelta, 0.0f );
		        			drawable.draw( target, anchor, inset, false );
		        		}
		        		else {
		        			inset.set( 0.0f, yDelta, 0.0f );
		        			drawable.draw( target, anchor, inset, true );

		        			inset.set( xDelta, 0.0f, 0.0f );
		        			drawable.draw( target, anchor, inset, false );
		        		}
	        		}
	        		
	        		// Both vectors taken for the markers, anchor and inset, are returned to the
	        		// pool together.
	        		Vector3.releaseMany( 2 );
	        	}
	        	
		        // Now, update the paint matrix.
		        Vector3 axis = Vector3.obtain();
		        // The leftover drag is run through paint and then stored as axis 1 of the parent's
		        // paint, which moves the parent by the part of the drag still applied.
		        axis.set( xAxis, yAxis, 0.0f );
		        paint.addToVector( axis, 0 );
		        target.ensurePaint().setAxisFrom( 1, axis );
		        Vector3.release();
	        }

	        // Release locals.
	        Vector3.release();
	        // Pool upkeep for the two boxes used here, path and pathNew, runs for every drag that
	        // reached this branch.
	        Box3.reservePool( 2 );
		}
	}
}
