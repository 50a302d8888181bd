package com.nornetor.c.al.scene;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.element.Elements;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;

/**
 * Utility class for managing children.
 */
public abstract class ChildUtil {
	//========================================================
	// Fields.
	//========================================================
	
    /**
     * Shared filter used when gathering targets.
     */
    private static final ObserverFilter scratchA = new ObserverFilter();
    
    /**
     * Shared entity filter.
     */
    private static final ActiveEntityFilter scratchB = new ActiveEntityFilter();
    
    /**
     * Scratch list.
     */
    private static final ObjectArray scratchList = new ObjectArray( 8, 16 );
    
    //========================================================
	// Enabling methods.
	//========================================================
	
    /**
     * Enable the children.
     * @param list The child objects.
     * @param enabled whether to enable or disable the children
     */
    public static void setChildrenEnabled( final ObjectArray list,
            final boolean enabled ) {
    	// For each non-null child, get the input target:
        int i, len = list.getNonNullCount();
        
        // The loop stops once as many non-null children as were counted have been visited, so
        // trailing nulls are never read. Example: [a, null, b] gives a count of 2 and ends at
        // index 2.
        for( i = 0; len > 0; ++i ) {
        	SceneNode child = ( SceneNode )list.get( i );
        	
        	if( child != null ) {
	            // A child without a collider field is skipped but still counts toward the total.
	            Entity target = child.getColliderField();
	            
	            if( target != null ) target.setInteractive( enabled );
	            
	            --len;
        	}
        }
    }
    
    /**
     * Fills the default element queue from the targets, then collects the
     * entity's input targets from that queue.
     * @param entityField The entity.
     * @param targets The targets.
     */
    public static void gatherTargets( final Entity entityField,
			final ObjectArray targets ) {
        // The queue has to be filled before it is read on the next line; swapping the two calls
        // would collect from the wrong contents.
        Elements.defaultQueue.collectInto( targets, scratchA );
		NodeUtils.collectInputTargets( entityField, Elements.defaultQueue );
    }
}
