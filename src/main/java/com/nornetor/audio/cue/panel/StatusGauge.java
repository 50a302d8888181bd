/*
 * An AnimatedCounter that makes its own text sprite from the factory, adds it as a child, and
 * hands it to the base class through getValueNode.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.game.ui.AnimatedCounter;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Counter showing the bound level's score in a text sprite.
 */
public class StatusGauge extends AnimatedCounter {
	private final TextSprite valueNode;

	public StatusGauge(WidgetFactory factory, int id, int flags, int speed) {
		super(factory, id, flags, speed);
		valueNode = factory.createTextSprite();
		addChild(valueNode);
	}

	@Override
	protected TextSprite getValueNode() {
		return valueNode;
	}
}
