package com.nornetor.c.al.scene;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.Params;
import com.nornetor.c.al.b.events.IndexedEvent;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.q.geometry.Ray3D;
import com.nornetor.c.q.geometry.SweepCache;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.input.event.InputManager;
import com.nornetor.input.event.PointerEvent;
import com.nornetor.input.event.PointerTrack;
import com.nornetor.scene.node.LayoutView;

/**
 * Entity that routes key and pointer input to its children. It keeps one
 * pointer slot per pointer allowed by the input manager's "NUM_POINTERS_MAX".
 */
public class TouchHandler extends Entity {
	//=================================================================================
	// Private fields
	//=================================================================================
	
	private static final Params params = new Params();
	/**
	 * This cache is shared by every handler; startLoad fills it and reads its result straight
	 * away, within one call.
	 */
	private static final SweepCache hitResult = new SweepCache();

    /**
     * Whether or not to use multiple touch pointer mode
     */
    private boolean pointerMode;

    /**
     * Per-pointer state.
     */
    class Pointer {

        /**
         * The pointer id, -1 when the slot is free.
         */
        public int id;

        /**
         * The last interaction type reported by the pointer's track.
         */
        public int kind;

        /**
         * The last time reported by the pointer's track. Used for picking the oldest pointer.
         */
        public long timestamp;

        /**
         * The child captured by this pointer, if any.
         */
        public Entity target;

        /**
         * The child last passed to attachChild for this pointer.
         */
        public Entity lastTarget;

        /**
         * Resets all pointer properties to initial state.
         */
        public void reset() {
            // Kind and timestamp are left as they are; obtainPointer overwrites both whenever the
            // slot is handed out again.
            id = -1;
            target = null;
            lastTarget = null;
        }
    }

    /**
     * Pool of pointers to use - one for each pointer
     */
    private Pointer[] pointers;

    /**
     * Sweep results, exposed through getTargets().
     */
    final SweepCache targets = new SweepCache();

    /**
     * Scratch event list.
     */
    final ObjectArray pointerEvents = new ObjectArray(8,16);
    
    /**
     * The owner of this handler, if any.
     */
    private Entity owner;

	//=================================================================================
	// Constructor
	//=================================================================================
	
	/**
	 * Constructor
	 * @param world The world.
	 * @param kind An SceneNode Kinds
	 * @param input Reference to input manager (defines maximum pointer count)
	 */
	public TouchHandler( GameWorld world, int kind, InputManager input ) {
	    super( world, kind );

        // construct the pointers
        this.pointers = new Pointer[ input.getConfig().getInt( "NUM_POINTERS_MAX" ) ];
        // Every slot starts free (id -1), so the first pointers fill the slots in array order.
        for( int i = 0; i < this.pointers.length; ++i ) {
            this.pointers[i] = new Pointer();
            this.pointers[i].reset();
        }
        ensureChildren();

        // The owner defaults to this handler, so the null fallback in startLoad applies only after
        // setOwner(null).
        setOwner( this );
	}
	
	/**
	 * Resets all pointers to initial state.
	 */
	public void resetPointers() {
	    int i;
	    for( i = 0; i < this.pointers.length; ++i )
	        this.pointers[i].reset();
	}
	
	//=================================================================================
	// Entity overrides
	//=================================================================================
	
	@Override
	public void startLoad(PooledObject event) {
	    // Only events with one of the low four id bits set are treated as IndexedEvent; all others
	    // skip straight to the base class.
	    if( ( event.id & 0xF ) != 0 ) {
	        IndexedEvent iev = ( IndexedEvent )event;
	        
            // Route through the owner, or this handler if there is none.
            Entity root = getSelectionRoot();
            if( root == null )
                root = this;
            
            // Child mode 2 turns off key navigation, but the depth-zero layout view still receives
            // the event.
            if( childMode != 2 ) {
                ObjectArray children = root.getChildren();
                // With no active child, a mapped key selects a sibling of the root and switches
                // the root to child mode 1.
                if( children.size() == 0 ) {
                    // Acquire selection:
                    int key = InputManager.mapKeyCode( iev.keyCode );
                    
                    if( key != -1 ) {
                        // Begin selection.
                        Entity s = root.findSibling();
                        if( s != null ) {
                            root.setChildMode( 1 );
                            root.setChild( s );
                        }
                    }
                }
                else {
                	// Local level navigation: Get current child.
                    Entity activeChild = (Entity)children.get( 0 );
                	
                	// Start processing for children first.
                    activeChild.startLoad( event );
                    
                    // If not consumed, handle it here.
                    if( !event.dirty ) {
                        // Process direct input.
                        int key = InputManager.mapKeyCode( iev.keyCode );
                        if( key != -1 ) {
                            // Only id 0x1 moves the selection; other key ids go straight to the
                            // payload step below.
                            if( ( event.id == 0x1 ) ) {
                                if( key != -1 ) {
                                    // Navigation selection.
                                    int collisionKinds = 1048576;
                                    // The pick reads hitResult right after pickChild fills it, so
                                    // nothing may run between the sweep and getResult.
                                    params.configure( 0, collisionKinds, 1 );
                                    hitResult.begin( null, params, 0 );
    
                                    // Pick the child for the key.
                                    NodeUtils.nearestSiblingDistance( activeChild, key, hitResult );
                                    SceneNode result = ( SceneNode )hitResult.getResult();
                                    // With no pick, the current child stays selected.
                                    if( result != null ) {
                                        root.setChild( ( Entity )result );
                                    }
                                }
                            }
                            
                            // Still not consumed: this handler takes it.
                            if( !event.dirty )
                                event.setPayload( this );
                        }
                    }
                }
            }
            
            // At depth zero the layout view also gets the event.
            if( this.depth == 0 )
                LayoutView.startLoad( iev );
	    }
	    
	    // Pass on to the base class if still not consumed.
        if( !event.dirty )
            super.startLoad( event );
	}
	
	/**
	 * The pointer slot is obtained even without a target, so its kind and timestamp stay current
	 * for oldest-slot picking.
	 */
	@Override
	protected void renderEvent( final PointerEvent context, final Ray3D ray,
	        final SweepCache hits ) {
        // Get the event pointer.
        Pointer pointer = obtainPointer( context.getTarget(),
                context.timestamp );

        // See if we have a target to send render events to.
        if( pointer.target != null ) {
            // When a target is acquired, render calls redirect to target.
            renderEntity( context, pointer.target, ray, hits );
        }

        // Only if didn't hit...
        if( !hits.hasItems() ) super.renderEvent( context, ray, hits );
	}
	
	@Override
	protected void deliverEvent( final PointerEvent context, final Entity child ) {
	    // Every attach refreshes the pointer slot, in both modes, so release handling below always
	    // has a slot.
	    Pointer pointer = obtainPointer( context.getTarget(),
	            context.timestamp );

	    // Outside pointer mode no target is captured, but a release still frees the slot.
	    if( !pointerMode ) {
	        // Not in pointer mode: attach directly.
	        super.deliverEvent( context, child );
	    }
	    else {
	        // In pointer mode, a captured target takes the place of the child.
            if( pointer.target == null ) {
                // pointer has no target yet.
                if( child != null ) {
                    super.deliverEvent( context, child );
                    
                    // Capture the child on a consumed event 0x10.
                    if( context.dirty && ( context.id == 0x10 ) ) {
                        // Capture happens only on a consumed event with id 0x10; the target gets
                        // queryFilter(3) on capture and queryFilter(4) on release.
                        pointer.target = child;
                        pointer.target.queryFilter( 3 );
                    }
                }
            }
            else {
                // pointer has a target
                super.deliverEvent( context, pointer.target );
                
                // Bit 0 of the event flags (the control id) marks a pointer release.
                if( ( context.flags & 0x1 ) != 0 ) {
                    // notify target that the pointer is released.
                    pointer.target.queryFilter( 4 );
                }
            }
	    }
	    
        // Release pointer.
        if( ( context.flags & 0x1 ) != 0 ) {
            // lastTarget is assigned after this reset, so a released slot still records the last
            // child.
            pointer.reset();
        }

        // Record last component.
	    pointer.lastTarget = child;
	}
	
    //=================================================================================
	// Public methods
	//=================================================================================
	
	/**
	 * Whether or not to use multiple touch pointer mode
	 * @param mode
	 */
	public void setPointerMode( boolean mode ) {
	    this.pointerMode = mode;
	}
	
	/**
	 * Sets the owner that key input is routed through.
	 * @param owner
	 */
	public void setOwner( final Entity owner ) {
	    this.owner = owner;
	}
	
	/**
	 * @return The owner.
	 */
	public final Entity getSelectionRoot() {
	    return owner;
	}

	public final void setSelection( final Entity owner ) {
	    setOwner(owner);
	}

	public final void setTarget( final Entity owner ) {
	    setOwner(owner);
	}

	/**
	 * A nonzero mode turns multiple pointer mode on.
	 */
	public final void setMode( int mode ) {
	    setPointerMode(mode != 0);
	}

    //=================================================================================
	// Private methods
	//=================================================================================
	
    /**
     * Find the pointer associated with this id
     * @param id
     * @return the pointer button, or null if not found
     */
    private Pointer findPointer( final int id ) {
        // Returns the first match in array order; findPointer(-1) therefore gives the first free
        // slot.
        int i;
        Pointer ret = null;
        for( i = 0; i < this.pointers.length; ++i ) {
            if( this.pointers[i].id == id ) {
                ret = this.pointers[i];
                break;
            }
        }
        return ret;
    }
	
    /**
     * obtains a pointer button.  If a pointer is already assigned to this id,
     * the same button will be returned.  If no pointer buttons are free, the oldest
     * one is reused, unless the scan meets a pinch or rotate pointer first.
     * @param track The pointer track
     * @param time The time that the pointer event happened on
     * @return the pointer button
     */
    private Pointer obtainPointer( final PointerTrack track, long time ) {
        int i, idx;
        Pointer ret;

        // get the id of this event
        int id = track.tagCode();

        // see if we are already using a button for this event
        ret = findPointer( id );

        if( ret== null ) {
            // no pointer button for this id found, so allocate one from the pool
            Pointer any = findPointer( -1 );

            if( any == null ) {
                // No unused buttons, so replace the oldest one in use

                // if no button ends up being replaced, this button will be used
                idx = 0;
                // The oldest time starts at the event's own time, so only slots stamped strictly
                // earlier are chosen; if none is earlier, slot 0 is used. Example: timestamps 50,
                // 20, 30 and event time 100 select slot 1.
                for( i = 0; i < pointers.length; ++i ) {
                    ret = pointers[i];

                    // a pinch or rotate pointer ends the scan and is reused
                    if( ret.kind == 32 ||
                            ret.kind == 64 ) break;

                    // Strict comparison: on equal timestamps the lower index wins.
                    if( ret.timestamp < time ) {
                        time = ret.timestamp;
                        idx = i;
                    }
                }
                
                // The scan ran to the end: nothing picked yet.
                if( i == pointers.length ) ret = any;
                
                // If still not set, then just specify the oldest pointer.
                ret = ( ret == null ? pointers[ idx ] : ret );

                // The reused slot drops its old capture; its target is told of the release.
                if( ret.target != null ) ret.target.queryFilter( 4 );
                ret.reset();
            }
            else {
                ret = any;
            }
            
            // assign the button to this event id
            if( ret != null ) ret.id = id;
        }

        // Kind and time are refreshed on every call, for new and existing slots alike.
        ret.kind = track.getLastType();
        ret.timestamp = track.getLastTime();

        return ret;
    }

    /**
     * @return targets
     */
    public final SweepCache getTargets() {
        return targets;
    }
}
