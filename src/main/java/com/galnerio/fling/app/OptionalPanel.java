package com.galnerio.fling.app;

import com.nornetor.engine.ScreenArgs;
import com.nornetor.engine.ScreenFactory;
import com.nornetor.game.screen.PurchaseMenuScene;
import com.nornetor.c.scene.SceneNode;

public class OptionalPanel extends PurchaseMenuScene {
	
	public OptionalPanel(ScreenFactory factory, int screenType, int key, ScreenArgs args){
		super(factory,screenType,key,args);
	}

	@Override
	protected void setUpPlayer(){
		// The badge is looked up before super.setUpPlayer so that item 3 is set to 512 only when
		// there is no badge. A badge that is found is added after the super call.
		SceneNode spinner = BadgeFactory.findBadgeIcon(getEngine());
		if(spinner == null)
			setFlags(3, 512);
		super.setUpPlayer();
		if(spinner !=null){
			getPlayerSource().attachChild(spinner);
		}
	}
}
