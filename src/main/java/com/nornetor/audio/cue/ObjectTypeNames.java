/*
 * Holds lookup tables of name strings for boss, target, object, shape, momentum, precision and
 * smoke values, where a value's position in its array selects its name. Null slots mark positions
 * that have no name, so a lookup can yield null and callers must allow for it. The arrays are
 * static final, but code in this package can still replace their elements.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.ComponentFactory;

public abstract class ObjectTypeNames extends ComponentFactory {
	/** Values for boss-level enums */
	static final String[] bossTypeNames = {
		null,
		"BOSS_SMALL",
		"BOSS_LARGE",
		"MINI_GAME",
		null
	};
	
	/** Values for target type enums */
	static final String[] targetTypeNames = {
		"TARGET",
		"LAUNCHER"
	};
	
	/** Object type values */
	static final String[] objectTypeNames = {
		"GROUND",
		"BLOCK",
		"ENTITY_BASIC",
		"DECOR",
		"CONVEYOR",
		"ROTATOR",
		"LAUNCHER",
		null,
		null,
		"AMMO_BASIC",
		"SURGER",
		"SPLITTER",
		"BOMB_TIMED",
		"STICKY_BOMB",
		"CRUSHER",
		"BOOMERANG",
		"HOMER",
		"BOUNCER",
		"EXPLODER",
		"BUILDING_BLOCK",
		"THRUSTER",
		"ASTRO",
		"PICKUP_CURRENCY",
		null,
		null,
		null,
		null,
		"EFFECT_SMOKE",
		null,
		"EFFECT_PFF",
		"EFFECT_PARTICLE_POP",
		null,
		null,
		null,
		null,
		null,
		null
	};

	/** Shape enums */
	static final String[] shapeNames = {
		"RECT",
		"SHAPE",
		"FLOOR",
		"SHAPE_FRONT"
	};
	
	static final String[] momentumNames = {
		"MOMENTUM",
		"MOMENTUM_OFF",
		"MOMENTUM_EXPLODES"
	};
	
	static final String[] precisionNames = {
		"PRECISION",
		"BASIC",
		"BASIC_SMALL"
	};
	
	static final String[] smokeNames = {
		"SMOKE",
		"SMOKE_WHITE"
	};

}
