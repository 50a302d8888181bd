package com.nornetor.core.game.level.editor;

/**
 * Marks the editor items that are buildings.
 */
public interface Building {
}
