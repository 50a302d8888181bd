package com.nornetor.audio.cue.panel;

import com.nornetor.c.al.social.SocialSoundPanel;
import com.nornetor.c.l.effect.BaseEmitter;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.util.Boxed;
import com.nornetor.engine.GameEngine;
import com.nornetor.math.vector.Vector3;
import com.nornetor.scene.node.LayoutView;
import com.nornetor.scene.node.SceneContainer;

/**
 * Widget factory of the in-game score panels.
 */
public class GameWidgetFactory extends SocialSoundPanel {

	public GameWidgetFactory(GameEngine engine, SceneContainer nodes, LayoutView view, int width, int height, int options) {
		super(engine, nodes, view, width, height, options);
	}

	/**
	 * A new node of the kind, placed in a new container of the parent kind unless that is 0.
	 */
	public final Object createLayout(int kind, int parentKind) {
		return parentKind == 0 ? createWidget(kind, 0) : attachChildAt(kind, parentKind);
	}

	/**
	 * A plain node with the given number of child slots.
	 */
	public final SceneNode getNode(int slotCount) {
		return createGroup(slotCount);
	}

	public final Object createValue(int kind, Boxed value) {
		return create(kind, value);
	}

	/**
	 * Puts the emitter at the position; the strength sets its particle count.
	 */
	public void placeEmitter(BaseEmitter emitter, Vector3 position, float strength) {
		emitter.ensurePaint().setTranslation(position);
		emitter.setCount((int) strength);
	}
}
