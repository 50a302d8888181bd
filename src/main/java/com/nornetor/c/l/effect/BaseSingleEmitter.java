/*
 * Specializes the emitter to one particle type: the array passed up holds only type, and emit
 * places one motionless particle at the point, ignoring its particle argument.
 */
package com.nornetor.c.l.effect;

import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.math.vector.Vector3;

public abstract class BaseSingleEmitter extends BaseEmitter {
  public BaseSingleEmitter(GameEntityFactory world, int owner, int layer, int flags, SpriteParticleType type, ImageData pal, int subtypes, int shader) {
    super(world, owner, layer, flags, new SpriteParticleType[]{type}, pal, subtypes, shader);
    orFlags(2, 4);    
  }

	@Override
	public int emit(int particle, Vector3 xyz, float size) {
    // Float.MAX_VALUE as size means use type 0's own size.
    float limit = size != Float.MAX_VALUE ? size : getType(0).getSize();
    return spawnDefault(xyz.x, xyz.y, xyz.z, 0, 0, 0, limit);
	}
}
