/*
 * Lays out a group of sprites around a frame whose size is set from a quarter of the metrics
 * scale, while the band height sets how far each child has eased in. The node itself moves to the
 * pan center, and each child is placed on a vertex or side of the frame. Each child is pushed
 * clear of the frame by its own bounds, and that push eases to zero as the height passes through
 * the child's key-frame range. Children are matched to key frames by index, so the group must be
 * set before layoutFrame runs and must hold a key frame for each child.
 */
package com.nornetor.c.l.effect;

import com.nornetor.audio.cue.GameWorldScreen;
import com.nornetor.audio.cue.Track;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;

/**
 * Scene node that places each child at the position given by its key frame
 * on the visible box.
 */
public class ClipNode extends SceneNode 
{
	private CompositeTrackItem group;

	public ClipNode(GameWorldScreen host, int instanceFlags, int identity)
	{
		super(host, instanceFlags, identity);

		initChildren(16, true);
	}

	public void setGroup(CompositeTrackItem group)
	{
		this.group = group;
	}

	protected void layoutFrame(Vector3 center, float aspect, float height, Track metrics)
	{
		float sideHeight = metrics.getScale();
		final float motionScale = 0.25f * sideHeight;
		// Progress of the whole frame is the height relative to the metrics scale, clamped, so
		// heights at or above the scale give 1.
		final float frameT = MathUtil.clampFloat(height / sideHeight, 0.0f, 1.0f);

		ensurePaint().setTranslationXYZ(center.x, center.y, center.z - motionScale);

		// Pooled temporaries: each obtain here is matched by the recycle and releaseMany(2) at the
		// end. Any added obtain or early return must keep those counts in step.
		Rectangle frame = Rectangle.obtain();
		Vector3 tmpV = Vector3.obtain();
		Vector3 tmpV2 = Vector3.obtain();

		metrics.fillBoxFor(motionScale, aspect, frame);

		int numFrames = getChildCount();

		for (int i = 0; i < numFrames; i++)
		{
			SceneNode child = getChildSlot(i);
			FrameKey info = group.getKeyFrame(i);
			// Per-child progress within its key frame's [minValue, maxValue] range; e.g. frameT
			// 0.5 with a range of 0.25 to 0.75 gives 0.5.
			float offsetT = MathUtil.clampFloat((frameT - info.minValue) / (info.maxValue - info.minValue), 0.0f, 1.0f);

			// An origin of negative infinity means the plain vertex of the side
			if (info.origin == Float.NEGATIVE_INFINITY)
			{
				frame.getVertex(info.side, tmpV2);
			}
			else
			{
				frame.getInterpolatedVertex(info.side, info.origin, tmpV2);
			}

			computeAnchor(child, frame, info.side, info.origin, tmpV2, tmpV);
			// As offsetT goes from 0 to 1, the anchor offset is blended toward zero, so the child
			// slides from just outside the frame onto its vertex.
			child.ensurePaint().setTranslationXYZ(tmpV2.x + MathUtil.lerp(tmpV.x, 0.0f, offsetT),
					tmpV2.y + MathUtil.lerp(tmpV.y, 0.0f, offsetT), 0.0f);
		}

		Rectangle.recycle();
		Vector3.releaseMany(2);
	}
	
	/*
	 * Computes into tmpV the offset that moves the child's bounds clear of
	 * the frame at the given placement (0-3 corners, 4-7 sides).
	 */
	private void computeAnchor(SceneNode child, Rectangle cFrame, int placement, float banking, Vector3 base, Vector3 tmpV)
	{
		Box3 bounds = child.getPath();
		
		// tmpV is shared by all children in one layout pass, so a placement outside 0-7 keeps the
		// offset left by the previous child.
		switch (placement)
		{
			case 0:
				tmpV.x = - Math.min(bounds.maxX, bounds.maxY);
				tmpV.y = tmpV.x;
				break;
			case 1:
				tmpV.x = Math.min(- bounds.minX, bounds.maxY);
				tmpV.y = - tmpV.x;
				break;
			case 2:
				tmpV.x = - Math.min(bounds.maxX, - bounds.minY);
				tmpV.y = - tmpV.x;
				break;
			case 3:
				tmpV.x = Math.min(- bounds.minX, - bounds.minY);
				tmpV.y = tmpV.x;
				break;
			case 4:
				tmpV.x = - bounds.maxX;
				tmpV.y = computeOffset(cFrame.height(), bounds.getHeight(), banking);
				break;
			case 5:
				tmpV.x = - bounds.minX;
				tmpV.y = computeOffset(cFrame.height(), bounds.getHeight(), banking);
				break;
			case 6:
				tmpV.x = computeOffset(cFrame.width(), bounds.getWidth(), banking);
				tmpV.y = - bounds.maxY;
				break;
			case 7:
				tmpV.x = computeOffset(cFrame.width(), bounds.getWidth(), banking);
				tmpV.y = - bounds.minY;
				break;
			default:
				break;
		}
	}

	private float computeOffset(float frameHeight, float boxHeight, float banking)
	{
		// Maps banking from [0,1] to [-1,1]
		float zDistance0 = banking * 2 - 1;
		// Simplifies to (2 * banking - 1) * boxHeight / 2: banking 0.5 gives 0, banking 1 gives
		// half the box size and banking 0.75 a quarter.
		float d = zDistance0 * frameHeight / 2 * boxHeight / frameHeight;

		return d;
	}
}
