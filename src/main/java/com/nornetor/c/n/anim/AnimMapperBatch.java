package com.nornetor.c.n.anim;

import com.nornetor.c.scene.GameWorld;

/**
 * Batched anim mapping system.  This manages a grouping of contexts that all
 * map the same curves to the same nodes in their scene graphs. 
 */
public class AnimMapperBatch extends AnimMapperBase {

	public AnimMapperBatch(int eventContext, int nodeContext, int eventType, String tag, int opcode, AnimKeyframes[] keyframes, int[] indexes) {
		// Every batch rule uses id -1 and a null tag.
		super(eventContext, nodeContext, -1, null, opcode, indexes);

		// All rules share the same keyframes array.
		entryAt(0).setKeyframes(keyframes);
	} 
	
	
	/**
	 * Create and register a set of AnimMapperBatches.
	 * @param classIds Pairs of (event context, node context).
	 */
	public static void addMappers(GameWorld world, int[] classIds, int opcode, AnimKeyframes[] keyframes, int[][] indexes) {

		// Reads classIds in pairs, so an odd trailing entry is ignored, e.g. 6 ints give 3 rules
		// using indexes[0] to indexes[2].
		int n = classIds.length / 2;
		int i, s = 0;

		for (i = 0; i < n; i++) {

			AnimMapperBatch rule = new AnimMapperBatch(classIds[s+0], classIds[s+1], -1, null, opcode, keyframes, indexes[i]); 
			s += 2;
			world.registerRule(rule);
		} 
	}
}
