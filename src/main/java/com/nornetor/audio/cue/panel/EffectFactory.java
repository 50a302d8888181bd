/*
 * Refill menu whose only change is to supply a RefillTask for the player profile as the action run
 * on a lives refill; all other behaviour comes from LivesRefillMenu.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.engine.ProfileAction;
import com.nornetor.engine.SaveableProfile;
import com.nornetor.ui.list.Holder;
import com.nornetor.c.al.social.LivesRefillMenu;
import com.nornetor.c.al.social.SocialSoundPanel;

public class EffectFactory extends LivesRefillMenu {

	// - - - - - Construction - - - - -

	public EffectFactory(SocialSoundPanel adapter, int kind, int kindFlags, Holder source) {
		super(adapter, kind, kindFlags, source);
	}

	// - - - - - Events - - - - -

	@Override
	protected ProfileAction createRefillTask(SaveableProfile player) {
		return new RefillTask(player);
	}
}
