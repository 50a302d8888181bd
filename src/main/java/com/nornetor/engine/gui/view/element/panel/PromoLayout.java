package com.nornetor.engine.gui.view.element.panel;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.ui.list.WidgetFactory;

/**
 * A banner of up to three frames of one image (start, middle, end) laid side by side. When the
 * banner is given more width than its frames, the part inside the stretch area (fractions of the
 * banner's own width) widens to take it; stretch mode 0 keeps every frame at its own size.
 */
public class PromoLayout extends SceneNode {
	private final Box3 stretchArea = new Box3(0, 0, 1, 1);
	private int stretchMode = 1;

	public PromoLayout(WidgetFactory factory, int column, int row, ImageData source,
			ImageFragment start, ImageFragment middle, ImageFragment end) {
		super(factory, column, row);
		initChildren(3, false);
		final float scale = factory.getAverageScale();
		if (start != null) setChildSlot(0, factory.addSpriteSimple(source, start, scale));
		if (middle != null) setChildSlot(1, factory.addSpriteSimple(source, middle, scale));
		if (end != null) setChildSlot(2, factory.addSpriteSimple(source, end, scale));
	}

	public void setStretchArea(float x0, float y0, float x1, float y1) {
		stretchArea.setRect(x0, y0, x1, y1);
	}

	public void setStretchMode(int mode) {
		stretchMode = mode;
	}

	@Override
	protected void layout(Box3 bounds) {
		float natural = 0;
		for (int i = 0; i < 3; i++) {
			final SceneNode part = getChildSlot(i);
			if (part != null) natural += part.getPath().getWidth();
		}
		// Only the width beyond the frames' own is shared out, and none in mode 0.
		final float extra = stretchMode == 0 ? 0 : Math.max(0, bounds.getWidth() - natural);
		final float from = stretchArea.minX * natural, to = stretchArea.maxX * natural;
		float at = 0, x = bounds.minX;
		for (int i = 0; i < 3; i++) {
			final SceneNode part = getChildSlot(i);
			if (part == null) continue;
			final Box3 path = part.getPath();
			final float width = path.getWidth();
			// Each frame grows by the extra width in proportion to its share of the stretch area.
			final float inside = Math.max(0, Math.min(at + width, to) - Math.max(at, from));
			final float grow = to > from ? extra * inside / (to - from) : 0;
			final float sx = width > 0 ? (width + grow) / width : 1;
			part.ensurePaint().setScale(sx, 1, 1);
			part.ensurePaint().setTranslationXYZ(x - path.minX * sx, 0, 0);
			at += width;
			x += width + grow;
		}
	}
}
