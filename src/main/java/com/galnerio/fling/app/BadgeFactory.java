/*
 * Builds a badge node from up to two optional parts: a backdrop, fetched only when the current
 * level has a descriptor, and an icon, made only when a purchase catalog holds consumables. When
 * both exist they are wrapped in a fetched composite spaced by the icon's height. Otherwise
 * whichever part exists is returned, or null if neither does.
 */
package com.galnerio.fling.app;

import com.nornetor.engine.GameEngine;
import com.nornetor.game.screen.AppCore;
import com.nornetor.billing.PurchaseManager;
import com.nornetor.engine.game.content.assets.panel.CuePanel;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.scene.container.Composite;
import com.nornetor.ui.list.WidgetFactory;

public class BadgeFactory extends CuePanel {

	public static SceneNode composeBadge(GameEngine engine){
		WidgetFactory factory = engine.getWidgetFactory();
		SceneNode comp,back;
		AppCore core = (AppCore) engine.getBaseScreen();
		if(core.getLevel().getDescriptor() != null){
			back = (SceneNode) factory.fetchNode(542);
		}
		else back = null;
		comp = findBadgeIcon(engine);
		if(back != null && comp != null){
			Composite spinner = (Composite) factory.fetchNode(23);
			comp.release();
			spinner.setDrawFlag(2, false);
			spinner.setSpacing(0, comp.getPath().getHeight()*1.0f, 12);
			spinner.setBits(2, 128);
			spinner.attachNode(back);
			spinner.attachNode(comp);
			return(spinner);
		}
		else if(back != null)
			return(back);
		else
			return(comp);
	}
	/**
	 * Returns null when the manager is null or has zero consumables, and callers treat null as
	 * meaning there is no badge.
	 */
	public static SceneNode findBadgeIcon(GameEngine engine){
		PurchaseManager mgr = engine.getEffectsManager();
		// only shown when the purchase catalog is not empty
		if(mgr != null && mgr.getCatalog().getConsumableCount() > 0){
			WidgetFactory factory = engine.getWidgetFactory();
			return(factory.createEmptyItem(64));
		}
		return(null);
	}
}
