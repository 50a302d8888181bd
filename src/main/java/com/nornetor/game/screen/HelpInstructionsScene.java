/*
 * Builds a help menu from numbered string pairs, where each index gives a caption and a body text,
 * and choosing a caption opens a titled text screen showing that pair.
 */
package com.nornetor.game.screen;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.AppScreen;
import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.tag.TagUtil;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.ItemWidget;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Help-instructions menu
 */
public class HelpInstructionsScene extends AppScreen {

	public HelpInstructionsScene(ScreenFactory factory, int type, int flags, ScreenArgs args) {
		super(factory, type, flags, args);
		setName("ScnHelpInstructions");
	}
	
	protected SceneNode createItemNode() {
		WidgetFactory wf = getWidgetFactory();
		ChildManager holder = (ChildManager)wf.createMenu(506, 0, 511, 1);
		ItemWidget sp1 = (ItemWidget)holder.getContent();
		updateAudioGraph(holder, wf.getText(1751476335));
		
		// Caption tags are read with suffix 0, 1, 2 and so on until the lookup returns the #ERR#
		// marker, so the number of entries follows the string table rather than a fixed count.
		for (int i = 0;; i++) {
			String caption = getString(TagUtil.setTagSuffix(1752444976, i));
			
			if (caption.equals("#ERR#"))
				break;
			
			SceneNode action = sp1.addTextItem(caption);
			// Code 2028 carries a TitledTextScreen built from the caption and the body string
			// stored under the same index of the second tag.
			action.getBinding().bindWith(2, 2028, 0, 
				TitledTextScreen.ofStrings(caption, getString(TagUtil.setTagSuffix(1752707120, i))));
		}
		
		playSoundEffect(holder, 1650549611).getColliderField().setFlags(4);
		return holder;
	}
}
