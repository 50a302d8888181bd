/*
 * Base for rules that can refuse an ad query and learn from what was served. A rule applies when
 * its gate holds the pair (adType, 0) and a constraint region matches the query's screen size and
 * slot; a rule that does not apply allows the query. allAllow stops at the first refusal, and
 * notifyResult passes each rule the result, which may be null.
 */
package com.nornetor.advert;

import com.nornetor.array.ObjectArray;
import com.nornetor.engine.Region2;
import com.nornetor.c.lookup.GridUtils;
import com.nornetor.c.lookup.PairSet;

public abstract class AdRule {
	private final AdManager manager;
	private final PairSet gate;
	private final ObjectArray constraints;

	public AdRule(AdManager manager, PairSet gate, Region2[] constraints) {
		this.manager = manager;
		this.gate = gate;
		// A null array gives an empty constraint list.
		if (constraints == null) {
			this.constraints = new ObjectArray(0, 8, Region2.getArrayFactory());
		}
		else {
			this.constraints = new ObjectArray(constraints.length, 8, Region2.getArrayFactory());
			this.constraints.addAll(constraints);
		}
	}

	protected final AdManager getManager() {
		return manager;
	}

	protected final boolean isGated(AdQuery query) {
		return gate.containsPair(query.adType, 0);
	}

	public void addConstraint(Region2 constraint) {
		constraints.add(constraint);
	}

	public final void addConstraints(Region2[] constraints) {
		for (int n = 0; n < constraints.length; n++) {
			addConstraint(constraints[n]);
		}
	}

	public final int getConstraintCount() {
		return constraints.size();
	}

	public final boolean hasConstraintAt(int slotX, int slotY) {
		return GridUtils.indexOfMatchIn(constraints, true, slotX, slotY) != -1;
	}

	protected final boolean matchesConstraints(AdQuery query) {
		return Region2.anyContains(constraints, query.screenWidth, query.screenHeight, query.slotX, query.slotY);
	}

	protected final boolean appliesTo(AdQuery query) {
		return isGated(query) && matchesConstraints(query);
	}

	/**
	 * True means allowed
	 */
	public boolean allows(AdQuery query, AdPlacement placement) {
		// Subclasses override allowsPlacement to limit only the queries the rule applies to.
		return appliesTo(query) ? allowsPlacement(query, placement) : true;
	}

	protected boolean allowsPlacement(AdQuery query, AdPlacement placement) {
		return true;
	}

	public void onResult(AdQuery query, AdRequest request) {
	}

	public static boolean allAllow(ObjectArray filters, AdQuery query, AdPlacement placement) {
		int ruleCount = filters.size();
		// An empty rule list allows everything.
		boolean result = true;
		for (int n = 0; n < ruleCount; n++) {
			AdRule rule = (AdRule) filters.get(n);
			if (rule.allows(query, placement) == false) {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * Every rule is told, including those that do not apply; each checks appliesTo itself, as
	 * AdFrequencyRule does.
	 */
	public static void notifyResult(ObjectArray filters, AdQuery query, AdRequest result) {
		int ruleCount = filters.size();
		for (int n = 0; n < ruleCount; n++) {
			AdRule rule = (AdRule) filters.get(n);
			rule.onResult(query, result);
		}
	}
}
