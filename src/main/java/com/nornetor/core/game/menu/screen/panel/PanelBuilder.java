package com.nornetor.core.game.menu.screen.panel;

import com.nornetor.audio.cue.panel.PanelWidgetFactory;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.engine.GameEngine;
import com.nornetor.engine.game.content.assets.panel.ResourceSink;
import com.nornetor.graphics.sprite.FrameSet;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.scene.node.SceneContainer;

/**
 * Menu widget factory that also takes the frame sets the panels register, and builds the menu
 * entries the panels ask for.
 */
public class PanelBuilder extends PanelWidgetFactory implements ResourceSink {

	public PanelBuilder(GameEngine engine, SceneContainer nodes, LayoutView view, int width, int height, int options) {
		super(engine, nodes, view, width, height, options);
	}

	/**
	 * Registers the frame set as a rule, so findFrameSet finds it by its pairs.
	 */
	public void addFrameSet(FrameSet set) {
		registerRule(set);
	}

	@Override
	public void add(FrameSet set) {
		addFrameSet(set);
	}

	public final String resolveName(String name) {
		return resolveString(name);
	}

	public final Object createNodeAt(int kind, int logicalKind) {
		return createWidget(kind, logicalKind);
	}

	/**
	 * One-based display name of a level, e.g. set 0 and level 4 give "1-5".
	 */
	public String createLevelName(int setIndex, int levelIndex) {
		return (setIndex + 1) + "-" + (levelIndex + 1);
	}

	/**
	 * An item of the given kind labelled with the text of the tag.
	 */
	public final SceneNode createLabeledNode(int logicalKind, int tag, TextLayout layout) {
		return createItemWithModel(logicalKind, getText(tag), layout);
	}

	/**
	 * The tutorial pages are registered under row 538: the first page, or any page.
	 */
	public final FrameSet lookupNode(boolean anyPage) {
		return findFrameSet(538, anyPage ? -2 : 0);
	}
}
