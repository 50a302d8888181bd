/*
 * An abstract actor that asks its owner's progress for entries when it takes damage, and spawns a
 * glow target where it stands.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.BaseEmitter;
import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.GameEntityFactory;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;

public abstract class SoundedSprite extends Actor {
	private static int maxCount = 32000;

	public SoundedSprite(GameEntityFactory factory, int tag, int kind, DisplayParams def, SceneNode pix) {
		super(factory, tag, kind, def, pix);
	}

	public SoundedSprite(Actor entity) {
		super(entity);
	}

	@Override
	public void notifyDamage(float oldVal, float newVal, float max) {
		super.notifyDamage(oldVal, newVal, max);
		// In state 1 it looks up id 14 with 4. Otherwise it looks up id 13 with 3, but only when
		// the value before damage was at least a quarter of max, for example 30 out of 100.
		if (getState() == 1) {
			getOwner().getProgress().lookupById(14, 4, false, null);
		} else if (oldVal / max >= 0.25f) {
			getOwner().getProgress().lookupById(13, 3, false, null);
		}
	}

	@Override
	protected void spawnGlow() {
		super.spawnGlow();
		BuoyantEntity m = getOwner();
		BaseEmitter glow = m.createTarget(20039, 0, true);
		Transform pmx = getPaint();
		Vector3 v0 = Vector3.obtain();
		pmx.getTranslation(v0);
		// The glow is placed at the current translation and sized at eight times the owner's
		// radius.
		glow.placeAt(0, v0, m.getRadius() * 8);
		Vector3.release();
	}


}
