/*
 * Empty abstract base type with no members or behaviour.
 */
package com.nornetor.game.core;

public abstract class LevelListener
{
}
