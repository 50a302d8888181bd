/*
 * Creates a PanelCanvas bound to the given audio mixer.
 */
package com.galnerio.fling.app;

import com.nornetor.audio.AudioMixer;
import com.nornetor.core.game.world.entity.panel.PanelCanvas;

public class FlingCanvas extends PanelCanvas
{
	public FlingCanvas( AudioMixer mixer)
	{
		super(mixer);
	}
}
