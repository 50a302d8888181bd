/*
 * Visitor that, for each visited element, picks a keyframe set by matching a selector against the
 * pairs in indexes and attaches it to the graph. The constructor gives the channel new AnimParams
 * and attaches a one-channel AnimChannelList to the graph. setNodes and setIndexes must be called
 * before visiting, as AnimMapperBase.createMapper does.
 */
package com.nornetor.c.n.anim;

import com.nornetor.c.log.Log2;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.c.al.scene.Entity;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.tag.TagUtil;
import com.nornetor.core.util.Copyable;
import com.nornetor.c.visit.Element;
import com.nornetor.c.visit.Visitor;

/**
 * Maps visited elements to keyframes and attaches them to a graph.
 */
public class AnimMapperState implements Visitor, Copyable {
	private AnimKeyframes[] nodes;
	private int[] indexes;

	private final SceneNode context;
	private ColoredElement graph;
	private AnimChannel channels;
	private AnimParams params;
	
	public AnimMapperState(SceneNode context,
						   ColoredElement graph,
						   AnimChannel channel)
	{
		this.context = context;
		this.graph = graph;
		this.channels = channel;
		
		params = new AnimParams();
		channel.startLoad(params);
		
		AnimChannelList list = new AnimChannelList();
		list.addChannel(channel);
		this.graph.attachChannels(list);
	}
	
	@Override
	public Object copy() {
		Log2.failUnimplemented("AnimMapperState", "createCopy");
		return null;
	}
	
	public SceneNode getContext() {
		return context;
	}
	
	
	public void setNodes(AnimKeyframes[] nodes) {
		this.nodes = nodes;
	}
	
	
	/**
	 * @param indexes Pairs of (selector, node id).
	 */
	public void setIndexes(int[] indexes) {
		this.indexes = indexes;
	}


	public int lookupValue(Element node, int selector) { 
		
		int value;
		
		if (indexes != null) {
			int k, i = indexes.length;
			// Scans indexes as (selector, node id) pairs and returns the id of the first matching
			// pair; with no match or no indexes, the fixed fallback below is returned.
			for (k = 0; k < i; k+=2) { 
				if (indexes[k] == selector) {
					return indexes[k+1];
				}
			}
			value = 589505315;
		} else {
			value = 589505315;
		}
		
		return value;
	} 
	
	@Override
	public boolean acceptAll (Element element, int oldState, int flags) {
		return true;
	} 


	@Override
	public void visitAll(Element element, int oldState, int flags) {
		if (element instanceof SceneNode) {
			Entity e = ((SceneNode) element).getColliderField();
			if (e != null) {
				if (e.isFlagged()) { 
					// A flagged collider entity sets the top bit of flags, so the lookup matches a
					// different selector pair.
					flags |= 0x80000000;
				}
			}
		}
		
		int index = lookupValue(element, flags);
		AnimKeyframes node = (AnimKeyframes) TagUtil.findById(nodes, index);
		 
		graph.attachTo(node, 0);
	} 
}
