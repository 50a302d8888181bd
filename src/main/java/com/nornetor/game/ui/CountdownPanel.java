/*
 * Builds and drives a row that shows lives and, while lives are below the maximum, a countdown to
 * the next regeneration. createTimerRow fills slot 0 with an optional image and slot 1 with a
 * lives sprite. That sprite's size picks an entry of an IntRangeFormat spanning the minimum to
 * maximum lives. Slot 2 holds the timer text. onDepthChanged refreshes both sprites from the
 * GameManager's LifeManager, and layout places them relative to each other.
 */
package com.nornetor.game.ui;

import com.nornetor.game.core.GameManager;
import com.nornetor.game.core.LifeManager;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.graphics.sprite.SpriteRenderer;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.scene.SwappableEntity;
import com.nornetor.c.aj.format.IntRangeFormat;
import com.nornetor.ui.list.WidgetFactory;

public class CountdownPanel extends SwappableEntity {
	private IntRangeFormat label;
	private StringBuffer text = new StringBuffer();
	private final GameManager game;
	
	public CountdownPanel(GameWorld world, int id, int flags, GameManager game) {
		super(world, id, flags);
		this.game = game;
		setOption(1, false);
		setStyle(2, 128);
	}

	public SceneNode createTimerRow(ImageData image, ImageFragment mapping, TextLayout boldFont, TextLayout normalFont) {
		WidgetFactory factory = (WidgetFactory) getRoot();
		SceneNode row = factory.createFrame(3);
		row.setStyle(2, 128);
		if (mapping != null) {
			SpriteRenderer renderer = factory.obtainPanel();
			renderer.drawSpriteScaled(image, mapping, 0, mapping.getFrameCount(), factory.getAverageScale());
			row.setSlot(0, renderer);
		}
		factory.getTextPool();
		LifeManager lives = game.getLives();
		String title = factory.getResources2().getString(1818846821);
		label = new IntRangeFormat(title, lives.getMinLives(), lives.getMaxLives());
		TextSprite sprite = factory.getTextPool();
		sprite.ensureCharCapacity(title.length());
		sprite.setFormatterFontAndSpacing(label, boldFont, 36);
		sprite.setSize(label.indexOf(lives.getLives()));
		row.setSlot(1, sprite);
		sprite = factory.getTextPool();
		sprite.setFormatterFontAndSpacing(null, normalFont, 36);
		row.setSlot(2, sprite);
		return row;
	}

	@Override
	protected void layout(Box3 bounds) {
		SceneNode node = getNode();
		SceneNode first = node.getChildSlot(0);
		TextSprite livesText = (TextSprite) node.getChildSlot(1);
		TextSprite timerText = (TextSprite) node.getChildSlot(2);
		Box3 livesBounds = livesText.getPath();
		Box3 timerBounds = timerText.getPath();
		float xo = 0, yo = 0;
		// Without an image, a lone lives text is centred on the origin. With a timer, each text is
		// moved by half its own width plus a quarter of the width of 'M' in the bold font, in
		// opposite directions.
		if (first == null) {
			if (timerBounds == null)
				livesText.ensurePaint().translate(xo - livesBounds.getWidth() / 2f, yo, 0);
			else {
				float hs = livesText.getFont().measureChar('M') / 2f;
				livesText.ensurePaint().translate(xo - hs / 2 - livesBounds.getWidth() / 2f, yo,
						0);
				timerText.ensurePaint().translate(xo + hs / 2 + timerBounds.getWidth() / 2f,
						yo, 0);
			}
		} else {
			livesText.ensurePaint().translate(xo, yo, 0);
			if (timerBounds != null)
				timerText.ensurePaint().translate(xo,
						yo + first.getPath().maxY - timerBounds.maxY, 0);
		}
	}

	@Override
	protected void onDepthChanged(int delta) {
		super.onDepthChanged(delta);
		LifeManager lives = this.game.getLives();
		SceneNode node = getNode();
		TextSprite livesText = (TextSprite) node.getChildSlot(1);
		TextSprite timerText = (TextSprite) node.getChildSlot(2);
		text.setLength(0);
		int current = lives.getLives();
		// The size is reset only when the lives index has changed.
		if (livesText.getSize() != label.indexOf(current))
			livesText.setSize(label.indexOf(current));
		if (current < lives.getMaxLives()) {
			int minutes = 0, seconds = 0;
			// Remaining time is in milliseconds, and Integer.MIN_VALUE shows as 0:00. Example:
			// 75500 gives 75 seconds, shown as Next: 1:15. 9000 gives Next: 0:09 through the
			// padding zero.
			int regenLeft = lives.getRegenTimeLeft();
			if (regenLeft != Integer.MIN_VALUE) {
				seconds = regenLeft / 1000;
				minutes = seconds / 60;
				seconds %= 60;
			}
			text.append("Next: ");
			text.append(minutes);
			text.append(':');
			if (seconds < 10)
				text.append('0');
			text.append(seconds);
		}
		// At full lives the buffer stays empty, so the timer text is cleared.
		timerText.setTextBuffer(text);
	}
}
