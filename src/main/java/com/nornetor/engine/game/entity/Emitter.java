package com.nornetor.engine.game.entity;

import com.nornetor.c.l.effect.BaseEmitter;
import com.nornetor.c.l.effect.GameEntityFactory;
import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.graphics.sprite.ImageData;

/**
 * Emitter that a level hands out as an emit target (createTarget).
 */
public abstract class Emitter extends BaseEmitter {

    public Emitter(GameEntityFactory world, int owner, int z, int flags, SpriteParticleType[] types, ImageData pal, int subtypes, int shader) {
        super(world, owner, z, flags, types, pal, subtypes, shader);
    }
}
