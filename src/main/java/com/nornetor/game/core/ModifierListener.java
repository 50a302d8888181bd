/*
 * Callback that modifiers consult to settle a value between a minimum and a maximum.
 */
package com.nornetor.game.core;

import com.nornetor.ui.screens.Activatable;

public interface ModifierListener extends Activatable
{
   public int apply(Modifier modifier, int minimum, int maximum);
   public void reset();
}
