package com.nornetor.c.l.effect;

import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.c.n.d.effects.particle.ParticleType;
import com.nornetor.c.n.d.effects.particle.SpriteParticleType;

/**
 * Single emitter whose particles are drawn from an image fragment.
 */
public class FrameShapeNode extends BaseSingleEmitter {

    /**
     * @param factory
     * @param templateClassID
     * @param templateID
     * @param image
     * @param fragment
     * @param scale
     */
    public FrameShapeNode(GameEntityFactory factory, int templateClassID, int templateID, ImageData image, ImageFragment fragment, float scale) {
        // A fragment with more than one frame passes 0 to the particle type; a single-frame
        // fragment passes 1.
        super(factory,
                templateClassID,
                templateID,
                69,
                new SpriteParticleType(scale, (fragment.getFrameCount() > 1) ? 0 : 1, fragment),
                image,
                -1,
                -1);
    }

    @Override
    protected void onAdvance(float index) {
        ParticleType next = getType(0);
        // Each advance emits the particle type's full count, using its channel 1.
        advanceFrames(index, next.getParticleCount(), next.getTiming(1));
    }
}
