package com.nornetor.audio.cue.panel;

import com.nornetor.c.lookup.ConditionSet;
import com.nornetor.c.lookup.PairSet;

/**
 * A registered graphics rule, identified by the pairs it answers to.
 */
public class GfxCollection {
	private final ConditionSet rule;

	public GfxCollection(ConditionSet rule) {
		this.rule = rule;
	}

	public final PairSet getId() {
		return rule.getPairs();
	}
}
