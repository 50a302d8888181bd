/*
 * An arm whose scene node is a container holding a middle piece, two side caps and an optional row
 * of link sections. Layout stretches the middle between the caps and spreads copies of the first
 * link across the free width. Each depth change rotates every link by an angle that grows with
 * state time.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.GameEntityFactory;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.scene.SceneNode;

public class ChainArm extends Arm {

	protected ChainArm(GameEntityFactory factory, int tag, int kind, DisplayParams def, SceneNode middle,
			SceneNode sideLeft, SceneNode sideRight, SceneNode links) {
		// buildChain runs before the superclass constructor, so the container already exists when
		// Arm attaches it.
		super(factory, tag, kind, def, buildChain(factory, middle, sideLeft, sideRight, links));
	}

	public ChainArm(ChainArm entity) {
		super(entity);
	}

	@Override
	public Object copy() {
		return new ChainArm(this);
	}

	private static SceneNode buildChain(GameEntityFactory factory, SceneNode middle,
			SceneNode sideLeft, SceneNode sideRight, SceneNode links) {
		// Slots 1 to 3 hold the middle, left and right pieces. Slot 4 gets a wrapper node only
		// when links is given, which is why layout and onDepthChanged test it for null.
		SceneNode container = factory.createDefaultEntity(5);
		container.orFlags(2, 128);
		container.setChildSlot(1, middle);
		container.setChildSlot(2, sideLeft);
		container.setChildSlot(3, sideRight);

		if (links != null) {
			SceneNode node = factory.createEntityOfKind(1, true);
			node.addChild(links);
			container.setChildSlot(4, node);
		}
		return container;
	}

	@Override
	protected void layout(Box3 bounds) {
		SceneNode container = getNode();
		final int SLOT_LINKS = 4;
		SceneNode middle = container.getChildSlot(1);
		SceneNode sideLeft = container.getChildSlot(2);
		SceneNode sideRight = container.getChildSlot(3);
		SceneNode links = container.getChildSlot(SLOT_LINKS);
		float leftWidth = sideLeft.getPath().getWidth();
		float rightWidth = sideRight.getPath().getWidth();
		// This is the free width between the caps, clamped to zero when the caps are wider than
		// the bounds.
		float spaceWidth = bounds.maxX - bounds.minX - leftWidth - rightWidth;
		if (spaceWidth < 0) {
			spaceWidth = 0;
		}

		float minX = leftWidth + bounds.minX;
		float maxX = bounds.maxX - rightWidth;
		Box3 path = middle.getPath();
		Rectangle.obtain().set(minX, path.minY, maxX, path.maxY);
		// The middle is scaled on X only, so that its path width fills the span from minX to maxX.
		middle.ensurePaint().setScale((maxX - minX) / path.getWidth(), 1, 1);
		sideLeft.ensurePaint().setTranslationXYZ(bounds.minX, 0, 0);
		sideRight.ensurePaint().setTranslationXYZ(bounds.maxX, 0, 0);

		if (links != null) {
			SceneNode node0 = links.getChildSlot(0);
			// Every link is treated as being as wide as the first one. Half a width from minX
			// places the first centre, and one whole width is taken off the free space.
			float w = node0.getPath().getWidth(); 
			spaceWidth = spaceWidth - w;
			float x = minX + w / 2;
			int oldCount = links.getChildCount();
			// There is one link per two widths plus one, and never fewer than one. For example,
			// spaceWidth 100 and w 10 leave 90 after subtraction, giving 1 + 90/20 = 5 links.
			int count = 1 + (int) (spaceWidth / (w + w));
			count = Math.max(1, count);
			for (int i = count; i < oldCount; i++) {
				links.removeChildAt(i).dispose();
			}
			for (int i = 0; i < count; i++) {
				float offsetX;
				SceneNode node;
				// New slots are filled with copies of the first link, and existing slots are
				// reused.
				if (i >= oldCount) {
					node = (SceneNode) node0.copy();
					links.setChildSlot(i, node);
				} else {
					node = links.getChildSlot(i);
				}
				// A single link sits centred in the free space. Otherwise links are spread evenly
				// from x to x plus spaceWidth; with 5 links over 90, the offsets are x, x+22.5,
				// and so on up to x+90.
				if (count == 1) {
					offsetX = spaceWidth / 2 + x;
				} else {
					float dx = ((float) i) / (count - 1);
					offsetX = dx * spaceWidth + x;
				}
				node.ensurePaint().setTranslationXYZ(offsetX, 0, 0);
			}
		}
		Rectangle.recycle();
	}

	@Override
	protected void onDepthChanged(int maxDepth) {
		super.onDepthChanged(maxDepth);
		final int SLOT_LINKS = 4;

		SceneNode container = getNode().getChildSlot(SLOT_LINKS);
		int count = container == null ? 0 : container.getChildCount();
		// The angle grows by a quarter turn (π/2) per second of state time, and side 1 turns the
		// other way.
		float angle = (getStateTime() / 1000.0f) * 1.5707964f;
		if (getSide() == 1) {
			angle = -angle;
		}
		for (int i = 0; i < count; i++) {
			SceneNode section = container.getChildSlot(i);
			section.ensurePaint().setAxisScale(2, angle);
		}
	}
}
