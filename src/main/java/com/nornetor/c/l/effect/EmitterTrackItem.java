/*
 * Fills a node with one entity per emitter entry. Emitter entry i supplies the entity key and
 * value, and pool entry i supplies the display parameters, so the pool must hold at least as many
 * entries as the emitter set. Each entity gets flag 128 and, when it has a matrix, a transform
 * rescaled by the applyTo scale.
 */
package com.nornetor.c.l.effect;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Matrix4;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.SceneNode;

/**
 * Track item that creates one sprite per entry of its emitter set, each
 * with a copy of the matching display parameters.
 */
public class EmitterTrackItem extends TrackItem
{
	private PairSet emitter = new PairSet(1, 4);
	private ObjectArray pool = new ObjectArray(1, 4);

	public EmitterTrackItem(String name, float length, float scale)
	{
		super(name, 0.0f, length, scale);
	}

	@Override public SceneNode create(GameEntityFactory factory)
	{
		return createNode(factory);
	}

	public final int getParticleCount()
	{
		return emitter.getCount();
	}

	@Override public void applyTo(GameEntityFactory factory, SceneNode rootNode, Box3 path, float scale)
	{
		final int placements = getParticleCount();

		for (int i = 0; i < placements; i++)
		{
			SceneNode node = createParticle(i, factory, path, scale);

			// Node flags 65536 and 131072 are kept only when the item has flag bits 1 and 2
			// respectively.
			if (!hasAnyFlag2(1))
				node.clearFlags(65536);
			if (!hasAnyFlag2(2))
				node.clearFlags(131072);

			rootNode.addChild(node);
		}
	}

	private SceneNode createParticle(int index, GameEntityFactory factory, Box3 path, float scale)
	{
		DisplayParams param = (DisplayParams)((DisplayParams)pool.get(index)).copy();

		param.flags = 128;

		if (param.getParent() == null)
		{
		}

		if (param.matrix != null)
		{
			// A new Matrix4 receives the scaled transform, so the matrix object held by the pooled
			// parameters is not changed in place.
			Transform transform = new Matrix4();

			transform.applyFrom(param.matrix);
			transform.scaleBy(1, scale, scale, 1.0f);
			param.matrix = transform;
		}

		return factory.createEntity(emitter.keyAt(index), emitter.valueAt(index), param);
	}
}
