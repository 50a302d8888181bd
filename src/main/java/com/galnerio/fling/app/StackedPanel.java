/*
 * Builds a main menu scene with a rotating header board, two lists for play and settings rows, and
 * footer buttons. Once the listener box is set, it positions the first two children of the player
 * root. Sound-effect nodes are attached to the layout as disabled nodes whose colliders still
 * accept input.
 */
package com.galnerio.fling.app;

import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.game.screen.MainMenuScene;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.scene.container.Rotator;
import com.nornetor.ui.list.ChildManager;
import com.nornetor.ui.list.ItemWidget;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;

public class StackedPanel extends MainMenuScene{
	private static final PairSet defaultKey = new PairSet(new int[]{510, 1});
	public StackedPanel(ScreenFactory factory, int type, int flags, ScreenArgs args){
		super(factory,type,flags,args);
		setPendingBack(true);
		mixAudioBuffer(0, defaultKey);
	}
	@Override
	protected SceneNode createItemNode(){
		WidgetFactory factory = getWidgetFactory();
		ChildManager layout = (ChildManager) factory.createItemFrame(511, 1);
		SceneNode view = factory.createGroup(2);
		layout.attachChild(view);
		float gap = factory.getScaledDimension("listElementGapIdeal",0);
		// three times the ideal list gap
		gap=gap*3.0f;
		// Both lists use the same tripled gap, and only the play list is released before the two
		// are attached to the group.
		ItemWidget playList  = factory.createListWithGap(0,0,0,gap);
		ItemWidget settingsList = factory.createListWithGap(0, 0, 0, gap);
		TextLayout font = factory.createTextLayout(9);
		String title = getString(1634759785);
		applyHeaderStyle(layout,title);
		addPlayButton(playList,font);
		addSettingsRow(settingsList,font);
		playList.release();
		view.attachNode(playList);
		view.attachNode(settingsList);
		addFooterButtons(layout);
		return layout;
	}
	
	protected void applyHeaderStyle(ChildManager layout,String title){
		WidgetFactory factory = getWidgetFactory();
		SceneNode board = (SceneNode) factory.getNode(510, 1);	
		Rotator rotator =(Rotator) factory.getNode(26, 1);
	    // The rotation range runs from 0 to 53.76 times scale 1. The rotator wraps the fetched
	    // board and becomes the layout's third child.
	    rotator.setRange(0, factory.getScale(1) * 53.760002f);
	    rotator.setDrawFlag(1,false);
	    rotator.addChild(board);
	    layout.setThirdChild(rotator);
	}
	
	@Override
	protected SelectableNode createSoundEffect(ChildManager layout,int kind,int subtype){
		// Super may return null, which is passed back unchanged. A non-null node is itself
		// disabled while its collider stays enabled with accept mask 15.
		SelectableNode node = super.createSoundEffect(layout,kind,subtype);
		if(node != null){
			layout.attachNode(node);
			node.setEnabled(false);
			node.getCollider().setEnabled(true);
			node.getCollider().setAcceptMask(15);
		}
		return(node);
	}
	
	@Override
	protected void addListener(Box3 rect) {
		super.addListener(rect);
		// stacks the two children vertically, centred horizontally, with equal gaps
		SceneNode pane = this.getPlayerSource().getRootNode();
		SceneNode child1 = pane.getChildSlot(0);
		SceneNode child2 = pane.getChildSlot(1);
		Box3 rootBox = pane.getPath();
		Box3 box1 = child1.getPath();
		Box3 box2 = child2.getPath();
		float cx = rootBox.getX();
		// With a root height of 400 and children 100 and 140 high, the gap is (400 - 240) / 3 =
		// 53.33. With box1.minY at -50, child1 is shifted to 103.33, so its top sits one gap down.
		float y = (rootBox.getHeight() - (box1.getHeight() + box2.getHeight())) / 3.0f;
		float child1Y = y - box1.minY;
		child1.ensurePaint().setTranslationXYZ(cx - box1.getWidth() / 2.0f, child1Y, 0);
		// y becomes child1's bottom plus one gap, 2*50 + 60 = 160 in the example. Subtracting
		// box2.minY then puts child2's top edge there.
		y += box1.maxY + child1Y;
		y -= box2.minY;
		child2.ensurePaint().setTranslationXYZ(cx - box2.getWidth() / 2.0f, y, 0);
	}
}
