/*
 * An entity with tag 20012 that wraps an effect node. Its payload is display params built from its
 * shape def and path, and two instances count as the same when their nodes match. setParts gathers
 * the nodes and paints of other linked spans and hands them together to its own effect node.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.Entity;
import com.nornetor.c.n.d.entity.EffectNode;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.SceneNode;

public class LinkedEntity extends Entity {
	public LinkedEntity(GameWorldScreen world, int radius, DisplayParams def, SceneNode pix) {
		super(world, 20012, radius, def);
		orFlags(2, 128);
		setFlag(1, false);

		attachTo(pix);
	}

	public LinkedEntity(LinkedEntity entity) {
		super(entity);
	}

	@Override
	public Object copy() {
		return new LinkedEntity(this);
	}

	@Override
	public Object getPayload() {
		Rectangle box = new Rectangle(getPath());
		return new DisplayParams(getShapeDef(), box);
	}

	@Override
	public boolean sameAs(SceneNode node) {
		if (node instanceof LinkedEntity) {
			LinkedEntity other = (LinkedEntity) node;
			SceneNode me = getNode();
			SceneNode middle = other.getNode();
			if (me.sameAs(middle)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setParts(SceneNode[] spans) {
		// Every span must be a LinkedEntity whose node is an EffectNode, or the casts throw
		// ClassCastException. The nodes and paints arrays stay index-aligned.
		int len = spans.length;
		EffectNode[] nodes = new EffectNode[len];
		Transform[] paints = new Transform[len];
		for (int i = 0; i < len; i++) {
			LinkedEntity span = (LinkedEntity) spans[i];
			nodes[i] = (EffectNode) span.getNode();
			paints[i] = span.getPaint();
		}

		((EffectNode) getNode()).setParts(nodes, paints);
	}
}
