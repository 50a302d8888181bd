/*
 * Groups one or more shape definitions under a condition set built from a colour index and a
 * strength, and hands them out by index.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.ShapeDef;
import com.nornetor.c.lookup.ConditionSet;

public class ActorGroup extends ConditionSet {
	private ShapeDef[] parts;

	public ActorGroup(int colorIndex, int strength, ShapeDef[] parts) {
		super(colorIndex, strength, -1, null);
		this.parts = parts;
	}

	public ActorGroup(int colorIndex, int strength, ShapeDef part) {
		this(colorIndex, strength, new ShapeDef[] { part });
	}

	/**
	 * Returns null when there are no parts or the index is past the end, so callers must check the
	 * result for null.
	 */
	public final ShapeDef getPart(int index) {
		if (parts == null || index >= parts.length) {
			return null;
		}
		return parts[index];
	}

	public final ShapeDef getFirstPart() {
		return getPart(0);
	}
}
