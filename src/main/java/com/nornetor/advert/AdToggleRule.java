/*
 * Allows any query outside its gate; a gated query passes only when it matches a constraint, since
 * enabled stays true.
 */
package com.nornetor.advert;

import com.nornetor.engine.Region2;
import com.nornetor.c.lookup.PairSet;

public class AdToggleRule extends AdRule {
	private boolean enabled = true;

	public AdToggleRule(AdManager manager, PairSet gate, Region2[] constraints) {
		super(manager, gate, constraints);
	}

	@Override
	public boolean allows(AdQuery query, AdPlacement placement) {
		return isGated(query) == false || matchesConstraints(query) == enabled;
	}
}
