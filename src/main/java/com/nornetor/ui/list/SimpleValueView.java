/*
 * A ValueView whose constructor binds the factory's slot 0 text layout; every renderer change,
 * including that first one, passes through setTextLayout to ValueView's onPurchaseEvent, and
 * getContent reads child slot 0.
 */
package com.nornetor.ui.list;

import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.graphics.sprite.TextSprite;

public class SimpleValueView extends ValueView {

	public SimpleValueView(WidgetFactory context, int kind, int ignored) {
		super(context, kind, ignored);
		onPurchaseEvent(context.getSlot(0));
	}

	/**
	 * A new renderer goes through setTextLayout.
	 */
	@Override
	public void onPurchaseEvent(TextLayout renderer) {
		setTextLayout(renderer);
	}

	public void setTextLayout(TextLayout layout) {
		super.onPurchaseEvent(layout);
	}

	protected final void attachScrollBar(TextSprite text) {
		bindTo(text);
	}

	/**
	 * The content sits in child slot 0.
	 */
	public SceneNode getContent() {
		return getChildSlot(0);
	}

}
