/*
 * Lays out a container whose main content sits in child slot 2, after optional heading nodes, and
 * sizes that content to the space left over. attachChild and getContent wrap or unwrap the content
 * in one of two holders, depending on flag 8388608. One holder is a layout widget sized by the
 * maximum row and column, and the other is a plain node from widget 12. addListener places each
 * slot and the titles and collects top and bottom heights. It then offsets the slot 3 node by the
 * top height, and finally translates the content and draws its rectangle within the remaining
 * height.
 */
package com.nornetor.c.al.social;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.q.node.RenderUtil;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.LayoutWidget;
import com.nornetor.ui.list.SlotList;
import com.nornetor.ui.list.WidgetFactory;

public class StackPanel extends ChildManager {
	
	
	
	protected StackPanel(
		WidgetFactory list, int row, int column, int flags
		) {
		super(list, row, column);
		// The 0x200000 and 0x400000 bits are added with the caller's flags; while they stay set,
		// addListener skips slot and title heights.
		addFlags(0x200000 | flags | 0x400000);
		getCollider().setMask(7167);
		}

	@Override
	public void attachChild(SceneNode child) {
		SceneNode content = getChildSlot(2);
		// Under flag 8388608, one layout widget is created on first use and receives every later
		// child. Otherwise a plain holder node keeps the child in its slot 0.
		if (hasAnyFlag(8388608)) {
			LayoutWidget layout;
			if (content == null) {
				layout = (LayoutWidget) childFactory.createIndexed(getMaxRow(), getMaxCol());
				layout.orFlags(2, 16);
				layout.setFlags(2, 32);
				setChild(2, layout);
				}
			else layout = (LayoutWidget) content;
			layout.isReady(child);
			}
		else {
			if (content == null) {
				content = (SceneNode) childFactory.createById(12);
				content.setFlag(1, false);
				content.setFlags(2, 32);
				setChild(2, content);
				}
			content.setChild(0, child);
			}
		}

	@Override
	public SceneNode getContent() {
		SceneNode content = getChildSlot(2);
		if (hasAnyFlag(8388608)) {
			// Null before any child has been attached.
			return content == null? null:((LayoutWidget) content).buildChild();
			}
		return content == null? null:content.getChildSlot(0);
		}

	@Override
	public LayoutWidget getContentNode() {
		SceneNode content = getChildSlot(2);
		// Null whenever flag 8388608 is clear, even if content exists.
		return hasAnyFlag(8388608)?
			(LayoutWidget) content:null;
		}

	@Override
	protected void addListener(Box3 b) {
		int count = getChildCount2();
		float topHeight = 0, bottomHeight = 0;
		for (int i = 0; i < count; i++) {
			SlotList s = getSlot(i);
			if (s == null) continue;
			Box3 childBounds = s.getBounds();
			if (childBounds == null) continue;
			int flags = s.getFlags2();
			if (!hasAllFlags(2097152)) {
				float overlap = childBounds.getHeight();
				// Bit 8 of a slot's flags counts its height toward the top, and bit 0x10 counts it
				// toward the bottom. Only the largest value is kept for each, so top heights 10
				// and 30 give 30, not 40.
				if ((flags & 8) != 0) {
					if (overlap > topHeight)
						topHeight = overlap;
					}
				else if ((flags & 0x10) != 0) {
					if (overlap > bottomHeight)
						bottomHeight = overlap;
					}
				}
			NodeUtils.layoutWithBounds(s, b, flags, null);
			}
		topHeight += 0;
		bottomHeight += 0;
		SceneNode title = findChildById(1213);
		if (title != null) {
			int flags = getFlags();
			// A title flagged for the top adds its height to the top total, while one flagged for
			// the bottom only raises the bottom maximum.
			if (!hasAllFlags(4194304)) {
				float h = title.getBounds().getHeight();
				if ((flags & 8) != 0)
					topHeight += h;
				else if ((flags & 0x10) != 0) {
					if (h > bottomHeight)
						bottomHeight = h;
					}
				}
			NodeUtils.layoutWithBounds(title, b, flags, null);
			}
		SceneNode title2 = findChildById(1212);
		if (title2 != null) {
			Box3 t = title2.getBounds();
			if (t != null) {
				title2.ensurePaint().setTranslationXYZ(
					b.getX() - t.getX(), b.getY() - t.getY(), 0
					);
				}
			}
		SceneNode header = getChildSlot(7);
		if (header != null) {
			Box3 h = header.getBounds();
			if (h != null) {
				if (!hasAnyFlag(4194304)) {
					Transform headerPaint = header.getPaint();
					Box3 t = Box3.obtain();
					t.set(h);
					t.transform(headerPaint);
					// If the transformed header box ends before b.getY(), its maxY becomes a top
					// candidate. If it starts after, the span from its minY to b.maxY becomes a
					// bottom candidate. A box straddling b.getY() counts for neither.
					if (t.maxY < b.getY()) {
						if (t.maxY > topHeight)
							topHeight = t.maxY;
						}
					else if (t.minY > b.getY()) {
						float below = b.maxY - t.minY;
						if (below > bottomHeight)
							bottomHeight = below;
						}
					}
				}
			}
		SceneNode footer = getChildSlot(3);
		if (footer != null) {
			Box3 f = footer.getBounds();
			if (f != null) {
				// The slot 3 node is moved so its minY lands at b.minY plus the top height so far.
				// Unless flag 1048576 is set, its height then adds to the top total before the
				// content is placed.
				footer.ensurePaint().setTranslationXYZ(
					b.getX(), b.minY + topHeight - f.minY, 0
					);
				if (!hasAnyFlag(1048576))
					topHeight += f.getHeight();
				}
			}
		SceneNode content = getChildSlot(2);
		if (content != null) {
			content.ensurePaint().setTranslationXYZ(
				b.minX, b.minY + topHeight, 0
				);

			// Content height is the box height minus both totals; a 400-high box with top 60 and
			// bottom 40 leaves 300.
			RenderUtil.drawRect(
				content, 0, 0, b.getWidth(), b.getHeight() - topHeight - bottomHeight);
			}
		}

	}
