/*
 * Exposes the GameManager behind an object to code that holds only this interface.
 */
package com.nornetor.game.core;

public interface GameProvider
{
   public GameManager getGame();
}
