package com.nornetor.core.game.level.editor;

/**
 * An editor item that reacts to being moved.
 */
public interface MovableEntity {
	public void onMoved();
}
