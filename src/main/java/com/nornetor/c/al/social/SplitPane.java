/*
 * Builds a scrollable viewport: a holder node in child slot 0 carries the content in its own slot
 * 0, and slots 1 and 2 hold SliderHandles for axes 0 and 1, each tied to a Scroller registered
 * with setScroller. applyLayout measures the content, decides which axes overflow and restarts a
 * scroller when the viewport or content size changes. It then sizes the two bars along the bottom
 * and right edges. Scroll offsets reach the content through offsetFirstChild, which puts the
 * content's min corner at the bounds' corner plus the offset.
 */
package com.nornetor.c.al.social;

import com.nornetor.scene.node.Scroller;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.node.RenderUtil;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.LayoutWidget;
import com.nornetor.ui.list.WidgetFactory;

public class SplitPane extends LayoutWidget {

	public SplitPane(WidgetFactory factory, int id) {
		super(factory, 502, id);

		orFlags(2, 276);
		setFlag(3, true);

		SceneNode entity = (SceneNode) factory.lookupNode(23);
		entity.orFlags(2, 32);
		entity.setFlag(1, false);
		// The holder is added before the two handles, matching the slots 0, 1 and 2 that the rest
		// of the class reads.
		addChild(entity);
		
		for (int n = 0; n < 2; n++) {
			Scroller range = createRow();
			setScroller(n, range);

			SliderHandle sliderHandle = (SliderHandle) factory.lookupNode(500);
			sliderHandle.setRange(range);
			sliderHandle.orFlags(2, 32);
			sliderHandle.setAxis(n);
			addChild(sliderHandle);
		}
	}
	
	@Override
	protected Box3 computeBounds(Box3 space, Box3 target) {
		SceneNode child = getChildSlot(0);
		child.addPath(space);

		// The holder's path is returned instead of the space when bit 2 of the space's outcode is
		// set.
		return (space.outcodeOf() & 2) != 0 ?
			child.getPath() : space;
	}

	@Override
	protected void applyLayout(Box3 bounds) {
		float width = bounds.maxX - bounds.minX;
		float height = bounds.maxY - bounds.minY;
		
		SliderHandle handleX = (SliderHandle) getChildSlot(1);
		SliderHandle handleY = (SliderHandle) getChildSlot(2);
		float gap = handleX.getHandleSize();
		
		SceneNode child = getChildSlot(0);
		float contentWidth, contentHeight;
		boolean overflowX, overflowY;

		if (width > 0 && height > 0) {
			Box3 path = child.getPath();

			if (path == null) {
				contentWidth = contentHeight = 0;
			} else {
				contentWidth = path.maxX - path.minX;
				contentHeight = path.maxY - path.minY;
			}

			overflowX = contentWidth > width;
			overflowY = contentHeight > height;

			// A bar on one axis takes gap from the other: with width 200, height 100, gap 5 and
			// content of 198x150, y overflows, and because 198 > 195, x overflows too.
			if (!overflowX && overflowY && contentWidth > width - gap) {
				overflowX = true;
			}
			if (!overflowY && overflowX && contentHeight > height - gap) {
				overflowY = true;
			}
			
			// Restart the scrollers when the viewport or content size changed
			Scroller rangeX = handleX.getRange();
			Scroller rangeY = handleY.getRange();

			if (rangeX.getLastInput() != width || rangeX.getLastOutput() != contentWidth) {
				setOffsetX(rangeX.startFling(width, contentWidth, getWeight()));
			}
			if (rangeY.getLastInput() != height || rangeY.getLastOutput() != contentHeight) {
				setOffsetY(rangeY.startFling(height, contentHeight, getWeight()));
			}			

			layoutWith(bounds, true);
		} else {
			// Empty bounds give both bars zero thickness.
			overflowX = overflowY = false;
		}

		// Scroll bars only take space on overflowing axes
		float heightX1 = overflowX ? gap : 0;
		float heightY1 = overflowY ? gap : 0;
		// With both axes overflowing in a 200x100 box and gap 5, the horizontal bar is 195x5 along
		// the bottom and the vertical bar is 5x95 along the right edge, which leaves the corner
		// square empty.
		RenderUtil.drawRect(handleX, 0, 0, width - heightY1, heightX1);
		handleX.ensurePaint().setTranslationXYZ(bounds.minX, bounds.minY + height - heightX1, 0);
		
		RenderUtil.drawRect(handleY, 0, 0, heightY1, height - heightX1);
		handleY.ensurePaint().setTranslationXYZ(bounds.minX + width - heightY1, bounds.minY, 0);
	}
	
	/**
	 * The scroll offsets move the content.
	 */
	@Override
	protected void applyLayout(Box3 path, float x, float y) {
		offsetFirstChild(path, x, y);
	}

	@Override
	public boolean isReady(SceneNode node) {
		// Places the node as content and always reports true.
		return setContent(node);
	}

	@Override
	public SceneNode buildChild() {
		return getContent();
	}

	@Override
	protected void offsetFirstChild(Box3 bounds, float offsetX, float offsetY) {
		SceneNode child = getChildSlot(0);
		Box3 path = child.getPath();
		float x, y;
		
		if (path == null) {
			x = y = 0;
		} else {
			// For bounds minX 10, content minX 4 and offset -30, the translation is -24, which
			// moves the content's left edge to -20.
			x = bounds.minX - path.minX + offsetX;
			y = bounds.minY - path.minY + offsetY;
		}
		
		child.ensurePaint().setTranslationXYZ(x, y, 0);
	}

	@Override
	public boolean setContent(SceneNode item) {
		// The content lives in the holder's slot 0, and a redraw is requested after each change.
		getChildSlot(0).setChildAt(0, item);
		requestRedraw();
		return true;
	}
	
	@Override
	public final SceneNode getContent() {
		return getChildSlot(0).getChildSlot(0);
	}	
}
