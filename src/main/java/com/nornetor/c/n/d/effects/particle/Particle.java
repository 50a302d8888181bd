/*
 * Emitter that spawns particles into a ParticleGroup on a timer. update lowers spawnTimer by the
 * elapsed units and spawns once each time it reaches zero or below, at the offset or at the
 * transform's position, refilling the timer with nextLifetime. spawn picks a type index, a size
 * and three random values, one from each base/min/max triple, and hands them to the group.
 */
package com.nornetor.c.n.d.effects.particle;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.flags.BitFlags;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.core.util.Checkable;
import com.nornetor.core.util.Copyable;

public class Particle extends BitFlags implements Checkable, Copyable {
	
	/**
	 * One vector is shared by all instances and is overwritten on every transformed spawn.
	 */
	private static final Vector3 scratch = new Vector3();

	/**
	 * Third base/min/max triple: setColor writes it for any reference other than 0 or 1, and spawn
	 * draws its third value from it.
	 */
	protected float accelX, accelY, accelZ;
	
	private boolean alive = true;
	
	private float scale = 1.0f;
	/**
	 * A value of -1 makes spawn pick a random type index for each particle; any other value fixes
	 * the index.
	 */
	private int emitterIndex = -1;
	private int spawnCount = 0;
	private float lifetime = 200.0f;
	private int blendMode = -1;
	protected int frame = -1;
	
	private ParticleGroup group;
	
	private float offsetX;
	private float offsetY;
	private float offsetZ;
	
	private float baseSize;
	private float sizeMin, sizeMax;
	/**
	 * Each triple is base, minimum, maximum, and spawn draws base + min + (max - min) * random
	 * from it.
	 */
	protected float startR, startG, startB;
	protected float endR, endG, endB;
	
	private float lifetimeJitter;
	private float spawnTimer;
	
	public Particle() { }
	
	public Particle(Particle copy) {
		super(copy);
		alive = copy.alive;
		group = copy.group;
		emitterIndex = copy.emitterIndex;
		accelX = copy.accelX;
		accelY = copy.accelY;
		accelZ = copy.accelZ;
		
		offsetX = copy.offsetX;
		offsetY = copy.offsetY;
		offsetZ = copy.offsetZ;
		baseSize = copy.baseSize;
		sizeMin = copy.sizeMin;
		sizeMax = copy.sizeMax;
		scale = copy.scale;
		startR = copy.startR;
		startG = copy.startG;
		startB = copy.startB;
		endR = copy.endR;
		endG = copy.endG;
		endB = copy.endB;
		lifetime = copy.lifetime;
		lifetimeJitter = copy.lifetimeJitter;
		spawnTimer = copy.spawnTimer;
		blendMode = copy.blendMode;
		frame = copy.frame;
	}

	@Override
	public Object copy() { return new Particle(this); }
	
	@Override
	public boolean isChecked() { return alive; }
	
	public void setAlive(boolean value) { alive = value; }
	
	public void attachToGroup(ParticleGroup holder, int value) {
		this.group = holder;
		emitterIndex = value;
	}
	
	public final ParticleGroup getEmitter() { return group; }
	
	public final int getSpawnCount() { return spawnCount; }
	
	public void setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
	}
	
	public void setRange(float x, float y, float z) {
		baseSize = x;
		sizeMin = y;
		sizeMax = z;
	}
	
	/**
	 * The minimum mirrors b around a: a = 10 and b = 14 give base 10, min 6, max 14.
	 */
	public final void setRangeBetween(float a, float b) { setRange(a, a - (b - a), b); }
	
	public final float getBaseSize() { return baseSize; }
	
	public final float getSizeBound(int index) { return index == 0 ? sizeMin : sizeMax; }
	
	/**
	 * Base 10, min 0, max 4 and factor 0.5 give 12, which is then multiplied by scale.
	 */
	protected float scaleSize(float factor) {
		return MathUtil.lerp(baseSize + sizeMin, baseSize + sizeMax, factor) * scale;
	}
	
	protected float computeSize(int index) {
		float result = baseSize;
		// A base of Float.MAX_VALUE takes the size from the chosen type: a sprite type's material
		// width, else the type's size.
		if (result == Float.MAX_VALUE) {
			ParticleType parent = group.getType(index);
			if (parent instanceof SpriteParticleType) {
				SpriteParticleType sParent = (SpriteParticleType) parent;
				result = sParent.getMaterial().getLogicalWidth();
			}
			else {
				result = parent.getSize();
			}
		}
		// A random extra is added only when a bound is nonzero; base 8, min 2, max 6 gives 8 + 2 +
		// 4 * random.
		if (sizeMin != 0 || sizeMax != 0) {
			result += sizeMin + (sizeMax - sizeMin) * MathUtil.nextFloat();
		}
		return result * scale;
	}
	
	/**
	 * Reference 0 writes the start triple, 1 the end triple, and any other value the accel triple.
	 */
	public void setColor(int reference, float start, float speed, float weight) {
		if (reference == 0) {
			startR = start;
			startG = speed;
			startB = weight;
		}
		else if (reference == 1) {
			endR = start;
			endG = speed;
			endB = weight;
		}
		else {
			accelX = start;
			accelY = speed;
			accelZ = weight;
		}
	}

	public final float getColor(int reference) { return reference == 0 ? startR : endR; }
	
	/**
	 * Index 0 returns the minimum of the chosen triple, any other index the maximum.
	 */
	public final float getColorComponent(int reference, int index) {
		return reference == 0 ? (index == 0 ? startG : startB) : (index == 0 ? endG : endB);
	}
	
	public void setLifetime(float value, float jitter) {
		lifetime = value;
		lifetimeJitter = jitter;
		// The first delay is lifetime + jitter scaled by a random factor, which staggers emitters
		// set up at the same time.
		spawnTimer = (lifetime + lifetimeJitter) * MathUtil.nextFloat();
	}
	
	public final float getLifetime() { return lifetime; }
	
	public final float getLifetimeJitter() { return lifetimeJitter; }
	
	protected float nextLifetime() { return lifetime + MathUtil.nextSignedFloat() * lifetimeJitter; }
	
	public void setBlendMode(int mode) { blendMode = mode; }
	
	public void setFrame(int index) { frame = index; }
	
	public void mirrorOffset() { offsetX = -offsetX; }
	
	public final void update(int unitsElapsed, Transform transform) {
		if (alive) {
			applyPosition(unitsElapsed, transform);
		}
	}

	protected void applyPosition(int unitsElapsed, Transform transform) {
		spawnTimer -= unitsElapsed;
		// The loop catches up on every elapsed interval: timer 5, elapsed 25 and interval 10 go to
		// -20, then spawn three times, ending at 10.
		while (spawnTimer <= 0) {
			spawnTimer += nextLifetime();
			if (transform == null) {
				spawn(offsetX, offsetY, offsetZ, Float.MAX_VALUE);
			}
			else {
				final int flags = transform.getDirtyMask();
				// A zero offset uses the transform's translation; otherwise the offset is passed
				// through addToVector.
				if (offsetX == 0 && offsetY == 0 && offsetZ == 0) {
					transform.getTranslation(scratch);
				}
				else {
					scratch.x = offsetX;
					scratch.y = offsetY;
					scratch.z = offsetZ;
					transform.addToVector(scratch, 1);
				}
				final int result = spawn(scratch.x, scratch.y, scratch.z, Float.MAX_VALUE);
				if (result != -1) {
					ParticleGroup emitter = getEmitter();
					// When the dirty mask has bit 4 and flag 1 is set, the new slot's angle takes
					// the axis-2 scale; the group must then be a SpriteParticleGroup or the cast
					// fails.
					if ((flags & 4) != 0 && hasAnyFlag2(1)) {
						((SpriteParticleGroup) emitter).angles[result] = transform.getAxisScale(2);
					}
				}
			}
		}
	}
	
	public static void updateAll(ObjectArray particles, int unitsElapsed, Transform transform) {
		final int count = particles.size();
		Particle p;
		for (int i = 0; i < count; i++) {
			p = (Particle) particles.get(i);
			if (p != null) {
				p.update(unitsElapsed, transform);
			}
		}
	}
	
	public final int spawn(float x, float y, float z, float size) {
		int mode;
		if (emitterIndex != -1) {
			mode = emitterIndex;
		}
		else {
			mode = MathUtil.nextInt(group.getTypeCount());
		}
		float t = size;
		// Float.MAX_VALUE asks for a computed size; any other value is used as given.
		if (size == Float.MAX_VALUE) {
			t = computeSize(mode);
		}
		float r = startR + startG + (startB - startG) * MathUtil.nextFloat();
		float g = endR + endG + (endB - endG) * MathUtil.nextFloat();
		float b = accelX + accelY + (accelZ - accelY) * MathUtil.nextFloat();
		// The three values fill the size, speed and weight slots, t fills the brightness slot and
		// blendMode fills the mode slot.
		return spawnInternal(x, y, z, r, g, b, t, blendMode, mode, 0, spawnCount);
	}
	
	public int spawnInternal(float x, float y, float z, float size, float speed, float weight, float brightness, int mode, int index, int length, int minimum) {
		return group.spawn(x, y, z, size, speed, weight, brightness, mode, index, length, minimum);
	}
	
	/**
	 * Returns the first slot whose particle has the given frame, or -1 if none does; the scan ends
	 * after count() non-null particles, so trailing empty slots are never read.
	 */
	public static int indexOfFrame(ObjectArray particles, int frame) {
		int index = 0;
		final int count = particles.count();
		int found = 0;
		// walk the slots until every stored particle has been seen, skipping empty ones
		while (found < count) {
			Particle p = (Particle) particles.get(index);
			if (p != null) {
				if (p.frame == frame) {
					return index;
				}
				found++;
			}
			index++;
		}
		return -1;
	}


	public final void bindEmitter(ParticleGroup holder, int value) {
		attachToGroup(holder, value);
	}

	public static int findIndexByFrame(ObjectArray particles, int frame) {
		return indexOfFrame(particles, frame);
	}
}
