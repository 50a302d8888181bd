package com.nornetor.audio.cue.panel;

import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;

/**
 * Overlay showing the targets of a building, shown on top of the panel it is attached to.
 */
public class TargetPanel extends SceneNode {
	private AbstractBuilding building;
	private SceneNode host;

	public TargetPanel(GameWorld world, int id, int flags) {
		super(world, id, flags);
	}

	public void bind(AbstractBuilding building) {
		this.building = building;
	}

	public final AbstractBuilding getBuilding() {
		return building;
	}

	public void attachTo(SceneNode host) {
		this.host = host;
	}

	public final SceneNode getHost() {
		return host;
	}
}
