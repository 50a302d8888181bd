/*
 * Concrete AnimatedCounter that builds its text sprites when a level is bound and stacks them
 * vertically. The animated value sits in slot 1 with the header font. Optional subtitle, footer
 * and peak sprites go in slots 0, 2 and 3 when their fonts are non-null. layout reads slot 1
 * without a null check, so it relies on onBind having run.
 */
package com.nornetor.game.ui;

import com.nornetor.game.core.GameLevel;
import com.nornetor.game.core.ThresholdLevel;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.scene.node.SceneBuilder;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.ui.list.WidgetFactory;

public class StatsPanel extends AnimatedCounter {
	private int styleFlags = 2;
	private final TextLayout header, subtitle, counter, footer;

	public StatsPanel(SceneBuilder builder, int id, int flags, int speed, TextLayout header, TextLayout subtitle, TextLayout counter, TextLayout footer) {
		super(builder, id, flags, speed);
		this.setOption(4, false);
		this.setStyle(2, 128);
		this.header = header;
		this.subtitle = subtitle;
		this.counter = counter;
		this.footer = footer;
	}

	@Override
	protected TextSprite getValueNode() {
		return (TextSprite) getChildSlot(1);
	}

	@Override
	protected void onBind(GameLevel level) {
		super.onBind(level);
		WidgetFactory factory = (WidgetFactory) getRoot();
		// With the default styleFlags of 2 this gives 10, passed to every sprite as the third
		// argument.
		int flags = 8 | styleFlags;
		factory.getTextPool();
		TextSprite sprite = factory.getTextPool();
		sprite.ensureCharCapacity(20);
		sprite.setFormatterFontAndSpacing(ValueFormat.DIGITS, header, flags);
		setSlot(1, sprite);
		setTarget(level.getCellScore(0));
		if (subtitle != null) {
			sprite = factory.getTextPool();
			sprite.setFormatterFontAndSpacing(
					new TextFormat(factory.getResources2().getString(
							1935896434)), subtitle, flags);
			setSlot(0, sprite);
		}
		if (counter != null) {
			sprite = factory.getTextPool();
			// A counter font requires the level set to be a ThresholdLevel. An unset peak of
			// Integer.MIN_VALUE is shown as 0.
			int peak = ((ThresholdLevel) level.getLevelSet()).getPeak();
			if (peak == Integer.MIN_VALUE)
				peak = 0;
			sprite.setFormatterFontAndSpacing(
					new TextFormat(Integer.toString(peak)),
					counter, flags);
			setSlot(3, sprite);
		}
		if (footer != null) {
			sprite = factory.getTextPool();
			sprite.setFormatterFontAndSpacing(
					new TextFormat(factory.getResources2().getString(
							1935894633)), footer, flags);
			setSlot(2, sprite);
		}
	}

	@Override
	protected void layout(Box3 bounds) {
		SceneNode titleNode = getChildSlot(0), valueNode = getChildSlot(1), footerNode = getChildSlot(2), counterNode = getChildSlot(3);
		// Each present sprite is placed below the previous one. Example: a title 20 high and a
		// value 30 high put the footer at y 50, and the counter goes below the footer.
		float y = 0, xo = 0, yo = 0;
		if (titleNode != null) {
			titleNode.ensurePaint().translate(0, 0, 0);
			y += titleNode.getPath().getHeight();
		}
		valueNode.ensurePaint().translate(xo, y+yo, 0);
		y += valueNode.getPath().getHeight();
		if (footerNode != null) {
			footerNode.ensurePaint().translate(xo, y+yo, 0);
			y += footerNode.getPath().getHeight();
		}
		if (counterNode != null) {
			counterNode.ensurePaint().translate(xo, y+yo, 0);
		}
	}
}
