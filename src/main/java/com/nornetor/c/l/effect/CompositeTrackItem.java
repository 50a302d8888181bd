/*
 * Builds a ClipNode holding one sprite per key frame. The sprites are added in key-frame order so
 * that child i lines up with getKeyFrame(i) when the ClipNode lays them out. applyTo only adds the
 * path box to the node and ignores the scale argument.
 */
package com.nornetor.c.l.effect;

import com.nornetor.graphics.sprite.StyledSprite;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.SceneNode;

/**
 * Track item built from a set of key frames, each shown as a sprite
 * inside a ClipNode.
 */
public class CompositeTrackItem extends TrackItem
{
	private FrameKey[] keyFrames;

	protected CompositeTrackItem()
	{
		super(null, 0, 0, 0);
	}

	public final FrameKey getKeyFrame(int index)
	{
		return keyFrames[index];
	}

	@Override public SceneNode create(GameEntityFactory factory)
	{
		// The cast requires the factory to return a ClipNode for this node id.
		ClipNode node = (ClipNode)factory.createNode(1504);
		final int count = keyFrames.length;

		node.setGroup(this);

		for (int i = 0; i < count; i++)
		{
			FrameKey key = keyFrames[i];
			ShapeDef def = key.sprite;
			StyledSprite csprite = factory.createStyledSprite(def, def.getFrame().scaled(key.offset));

			if (key.rotation != 0)
				csprite.ensurePaint().setRotation(key.rotation, 0.0f, 0.0f, 1.0f);
			csprite.refresh();
			node.addChild(csprite);
		}

		return node;
	}

	@Override public void applyTo(GameEntityFactory factory, SceneNode rootNode, Box3 path0, float scale)
	{
		rootNode.addPath(path0);
	}
}
