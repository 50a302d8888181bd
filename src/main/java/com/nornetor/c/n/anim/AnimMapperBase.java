package com.nornetor.c.n.anim;

import com.nornetor.c.lookup.ConditionSet;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.scene.node.SceneBuilder;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;

/**
 * Base for rules that map animation curves onto scene nodes.
 */
public abstract class AnimMapperBase extends ConditionSet {
	private int[] indexes;
	private int mapperId = -1;

	public AnimMapperBase(int contextType, int targetType, int id, String tag, int mapperId, int[] indexes) {
		super(contextType, targetType, id, tag);
		this.mapperId = mapperId;
		
		setIndexes(indexes);
	}
	
	public final int getMapperId() {
		return mapperId;
	}


	protected void setIndexes(int[] indexes) {
		this.indexes = indexes;
	}
	
	public final int[] getIndexes() {
		return indexes;
	}
	
	
	public AnimKeyframes[] getKeyframes() {
	
		AnimKeyframes[] result;
		
		// The result is a new array holding the same keyframe objects, so callers may reorder it
		// without changing the rule.
		AnimKeyframes[] pairs = (AnimKeyframes[]) firstValue();
		result = new AnimKeyframes[pairs.length];
		System.arraycopy(pairs, 0, result, 0, pairs.length);
		return result;
	}
	

	/**
	 * Install an anim mapping system.
	 * @return True if successful (indexes is not null).
	 */
	public boolean applyIndexed(SceneNode context, ColoredElement graph, AnimKeyframes[] keyframes)
	{
		int [] indexes = getIndexes();
		
		// Null indexes install nothing and return false.
		boolean ok = (indexes != null);
	
		if (ok) {
			createMapper(context, graph, keyframes, indexes, mapperId);
		}
		
		return ok;
	}
	
	
	/**
	 * Installs an anim mapping system using this rule's keyframes.
	 * @see #createMapper(SceneNode, ColoredElement, AnimKeyframes[], int[], int)
	 */
	public boolean apply(SceneNode context, ColoredElement graph)
	{
		AnimKeyframes[] keyframes = getKeyframes();
		
        return ((keyframes != null) ? applyIndexed(context, graph, keyframes) : false);
    }
	
	
	/**
	 * Creates the mapper state, fills in its nodes and indexes, and
	 * registers it with the graph and the context.
	 */
	private AnimMapperState createMapper(SceneNode context,
										 ColoredElement graph,
										 AnimKeyframes[] models,
										 int[] indexes, 
										 int mapperId) {

		// mapperId is the channel type code; 10 gives a plain index channel and any other code a
		// vector channel.
		AnimChannel channel = AnimFactory.createChannel(mapperId);
    	// The context's owner must be a GameWorld, or the cast throws.
    	AnimMapperState state = ((GameWorld)context.getOwnerPool()).createBinding(
            context, graph, channel);
    	
        // Until nodes and indexes are set, lookupValue returns the fallback id.
        state.setNodes(models);
        state.setIndexes(indexes);
    
        // The state listens to both the graph and the context.
        graph.addListener(state);
        
        context.addListener(state);
        
        return state;
    }
	
	public AnimNodeBase createNode(SceneBuilder builder, Class clazz, int role) {
		// Only roles 10 and 11 get a player; any other role gives null.
		return ((role == 10) || (role == 11))
			? builder.obtainAnimPlayerFor(clazz) : null;
	} 
 
}
