/*
 * Shows a loading screen with a text bar and hands loading to a LoadCounter when a range is given.
 * The constructor picks loadMode and stores it under key 503, and createDefaultNode reuses that
 * mode for its widget. onDepthChanged resets the base screen once the resource bank has nothing
 * busy.
 */
package com.nornetor.game.screen;

import com.nornetor.c.n.text.TextLayout;
import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.Counter;
import com.nornetor.core.screen.LoadCounter;
import com.nornetor.engine.Range;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.ValueWidget;
import com.nornetor.ui.list.WidgetFactory;

// full screen loading screen. not menu-based.

public class LoadScene extends AppScreen {
	
	private int loadedCount;
	private int loadMode;
	
	public LoadScene(
			ScreenFactory factory, int type, 
			int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		
		setFlag(3, 
			4096);
		
		// Mode 1 needs feature 8 and screen flags other than 1. Otherwise flags 3072 are cleared
		// and mode 0 is used.
		if (getBaseScreen().hasAnyFlag(8)
			&& flags != 1) {
			loadMode = 1;
		} else {
			clearFlags(3, 
				3072);
			loadMode = 0;
		}

		PairSet p = new PairSet(1);
		// The chosen mode is stored under key 503, the key createDefaultNode also uses with
		// loadMode.
		p.put(503, loadMode);
		mixAudioBuffer(1, 
			p);
		setName("ScnLoad");
	}
	
	@Override
	protected SceneNode createItemNode() {
		WidgetFactory wf = getWidgetFactory();
		ChildManager cs = (ChildManager)wf.createWidgetPair(
			505, 0,
			511, 1);
		ValueWidget bar = (ValueWidget)cs.getContent();
		
		TextLayout tl = wf.getFont(1);
		String text = getString(
			1819238756);
		// A "#ERR#" result is replaced with a single space, so the sprite never shows that marker.
		if (text.equals("#ERR#")) {
			text = " ";
		}
		TextSprite ts = wf.createTextSprite();
		ts.setFormatterFontAndSpacing(
			new TextFormat(text), tl, 36);
		bar.appendChild(ts);
		return cs;
	}
	
	@Override
	protected SceneNode createDefaultNode() {
		SceneNode result = null;
		BaseScreen app = getBaseScreen();
		WidgetFactory wf = getWidgetFactory();

		// Feature 8 is checked again here rather than taken from loadMode. When tryCreateWidget
		// returns null, the plain mode 0 widget is used instead.
		if (app.hasAnyFlag(8)) {
			result = (SceneNode)wf.tryCreateWidget(503, loadMode, null);
		}
		if (result == null) {
			result = (SceneNode)wf.createWidget(503, 0);
		}
		return result;
	}
	
	@Override
	protected Counter createHandler(Range range) {
		// A null range yields no counter.
		return range != null
			? new LoadCounter(this, range)
			: null;
	}
	
	@Override
	protected void onDepthChanged(int depth) {
		super.onDepthChanged(depth);

		// after the first call, reset once nothing is pending
		if (loadedCount > 0
			&&  getEngine()
					.getResourceBank()
					.getBusyCount() == 0) {
			getBaseScreen().resetScreen();
		}
		loadedCount++;
	}
}
