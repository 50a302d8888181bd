package com.nornetor.audio.cue.panel;

import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.game.effect.cue.CueWorld;
import com.nornetor.ui.list.ChildManager;

/**
 * Panel of the trajectory screen; it is attached to the game and to the screen's child layout.
 */
public class TrajectoryPanel extends SceneNode {
	private CueWorld world;
	private ChildManager children;

	public TrajectoryPanel(GameWorld owner, int id, int flags) {
		super(owner, id, flags);
	}

	public void attach(CueWorld world, ChildManager children) {
		this.world = world;
		this.children = children;
	}

	public final CueWorld getWorld() {
		return world;
	}

	public final ChildManager getChildManager() {
		return children;
	}
}
