/*
 * Builds the help menu from feature properties. Entries for the tutorial, stereo 3D and support
 * are added only when their property is true, and they sit between two fixed entries bound to
 * codes 2009 and 2029. Each entry is bound to a screen code, and the text entries pass a
 * TitledTextScreen as the argument.
 */
package com.nornetor.game.screen;

import com.nornetor.property.PropertyMap;
import com.nornetor.game.core.GameManager;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.c.text.StringUtil;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.ItemWidget;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Help-menu
 */
public class HelpMenuScene extends AppScreen {

	public HelpMenuScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		setName("ScnHelpMenu");
	}
	
	protected SceneNode createItemNode() {
		AppCore app = (AppCore)getBaseScreen();
		PropertyMap props = app.getProperties();
		WidgetFactory wf = getWidgetFactory();
		ChildManager holder = (ChildManager)wf.createMenu(506, 0, 511, 1);
		ItemWidget sp1 = (ItemWidget)holder.getContent();
		updateAudioGraph(holder, wf.getText(1751477360));
		
		if (props.getBoolean("TUTORIAL_ENABLED")) {
			GameManager container = app.getAppState().getWorld();
			// The tutorial entry appears only when there is no world, or the world has no level,
			// so it stays hidden while a level is loaded.
			if (container == null || container.getLevel() == null) {
				SceneNode tutor = sp1.addItem(1953854575);
				tutor.getBinding().bind(2, 2024, 0);
			}
		}
		
		sp1.addItem(1751476335).getBinding().bind(2, 2009, 0);
		
		if (props.getBoolean("STEREO_3D_ENABLED")) {
			SceneNode stereo = sp1.addItem(1633842036);
			// Both the title and the body of this text screen come from tag codes, not from
			// prepared strings.
			stereo.getBinding().bindWith(2, 2028, 0, 
				TitledTextScreen.ofIntPair(1633842036, 2002858852));
		}
		
		if (props.getBoolean("SUPPORT_SCREEN_ENABLED")) {
			String addr = getString(1937076288);
			// The support entry is skipped when the address string is missing, that is when the
			// lookup returns #ERR#; otherwise the address is formatted into the message template.
			if (!addr.equals("#ERR#")) {
				String supportMessage = StringUtil.formatSingle(getString(1937076336), (Object)addr);
				
				SceneNode support = sp1.addItem(1751479157);
				support.getBinding().bindWith(2, 2028, 0,
					TitledTextScreen.ofStrings(getString(1751479157), supportMessage));
			}
		}
		
		// The entry bound to 2029 is always added last, after any optional entries.
		SceneNode conf = sp1.addItem(1633841013);
		conf.getBinding().bind(2, 2029, 0);
	
		playSoundEffect(holder, 1650549611).getColliderField().setFlags(4);
		return holder;
	}
}
