/*
 * Lists each locale offered by the engine's localized strings as a menu item carrying its language
 * tag code. Selecting an item that the base screen does not handle stores the language decoded
 * from that tag as the LOCALE property of the screen state's store.
 */
package com.nornetor.game.screen;

import com.nornetor.charset.LanguageTags;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.BaseScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.ItemWidget;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Language chooser
 */
public class LanguageScene extends AppScreen {
	
	public LanguageScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		setName("ScnLanguage");
	}
	
	protected SceneNode createItemNode() {
		WidgetFactory wf = getWidgetFactory();
		ChildManager holder = (ChildManager)wf.createMenu(506, 0, 511, 1);
		ItemWidget sp1 = (ItemWidget)holder.getContent();
		String[] languages = getEngine().getLocalizedStrings().getLocales();

		updateAudioGraph(holder, wf.getText(1818324583));
	
		for (int i = 0; i < languages.length; i++) {
			int tag = LanguageTags.tagCode(languages[i]);
			SceneNode locale = sp1.addItem(tag);
			// The tag code is kept on the node so that isEventConsumed can turn the selected item
			// back into a language.
			locale.setTag(tag);
			dispatchEvent(locale, Integer.MIN_VALUE);
		}

		playSoundEffect(holder, 1650549611);
		return holder;
	}
	
	protected boolean isEventConsumed(SceneNode event) {
		boolean consumed = super.isEventConsumed(event);
		
		// Any event the base leaves unconsumed is treated as a language choice, and it is then
		// reported as consumed.
		if (!consumed) {
			BaseScreen app = getBaseScreen();
			app.getScreenState().getStore().setProperty("LOCALE", (Object)LanguageTags.toLanguage(event.getTag()));
			consumed = true;
		}

		return consumed; 
	}
}
