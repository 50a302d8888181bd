/*
 * Builds the license screen's text from the parent's text and, only when an analytics session
 * exists and reports test mode, appends a blank line and one extra localized string.
 */
package com.nornetor.game.screen;

import com.nornetor.analytics.AnalyticsSession;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;

public class EulaScene extends TitledTextScreen {
	
	public EulaScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		setName("ScnEULA");
	}
	
	@Override
	protected String createPlayer() {
		String text = super.createPlayer();
		AnalyticsSession analytics = getEngine().getAnalytics();
		if (analytics != null && analytics.isTestMode()) {
			text += "\n\n" + getString(1634623852);
		}
		return text;
	}
}
