package com.nornetor.audio.cue.panel;

import com.nornetor.c.lookup.ConditionSet;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.engine.GameEngine;
import com.nornetor.game.core.GameManager;
import com.nornetor.game.core.LevelSetContainer;
import com.nornetor.game.screen.AppCore;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.scene.node.SceneContainer;
import com.nornetor.ui.list.Holder;
import com.nornetor.ui.list.SpritePanel;

/**
 * Widget factory of the in-game control panel (ComponentNode and its parts).
 */
public class PanelWidgetFactory extends GameWidgetFactory {

	public PanelWidgetFactory(GameEngine engine, SceneContainer nodes, LayoutView view, int width, int height, int options) {
		super(engine, nodes, view, width, height, options);
	}

	public final Object createItem(int kind) {
		return getItem(kind);
	}

	public final Object createHolderItem(int kind, Holder operand) {
		return createWidget(kind, operand);
	}

	/**
	 * The panel's own kinds: 513 is its score gauge, 512 its sprite panel, 552 its ammo slots
	 * (ComponentNode.attach); 525 the refill overlay that ComponentNode hands itself as holder.
	 */
	@Override
	public Object createObject(int kind, int id, Object operand) {
		if (kind == 513) return new StatusGauge(this, kind, id, 100);
		if (kind == 512) return new SpritePanel(this);
		if (kind == 552) return new CueSlotPanel(this);
		if (kind == 525) return new EffectFactory(this, kind, id, (Holder) operand);
		return super.createObject(kind, id, operand);
	}

	/**
	 * The newest rule registered for the cell, or null.
	 */
	public final GfxCollection createItemRecord(int row, int column) {
		ConditionSet rule = findFirstRule(row, column);
		return rule == null ? null : new GfxCollection(rule);
	}

	/**
	 * The visible display pairs of the current level (the overview ones when asked), or null
	 * when no level set game runs or nothing is visible.
	 */
	public final PairSet findPairs(boolean overview) {
		GameManager game = ((AppCore) getEngine().getBaseScreen()).getLevel();
		PairSet pairs = null;
		if (game instanceof LevelSetContainer) {
			LevelSetContainer levels = (LevelSetContainer) game;
			pairs = levels.createLevelDisplay(levels.getCurrentLevel(), overview);
		}
		return pairs;
	}
}
