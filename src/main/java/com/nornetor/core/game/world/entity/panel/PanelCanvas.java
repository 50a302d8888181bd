package com.nornetor.core.game.world.entity.panel;

import com.nornetor.audio.AudioMixer;

/**
 * Panel drawing surface that plays its sounds through a mixer.
 */
public class PanelCanvas {
	private final AudioMixer mixer;

	public PanelCanvas(AudioMixer mixer) {
		this.mixer = mixer;
	}
}
