package com.nornetor.c.n.anim;
import com.nornetor.c.scene.SceneNode;

/**
 * Holds the SceneNode for an AnimCurve.
 * Each AnimTargetNode attached to this curve gets its own copy of it.
 */
public class AnimTargetCurve extends AnimCurve { 
	/**
	 * Shared by this curve; AnimTargetNode.attachTo copies it for each node.
	 */
	private SceneNode target;
	
	public final SceneNode getTarget() {
		return target;
	}
}
