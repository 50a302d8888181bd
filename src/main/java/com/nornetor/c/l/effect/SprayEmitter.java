/*
 * Builds a splash from three particle types: emit places one type-0 particle at the centre, a ring
 * of type-2 particles around it and a few type-1 droplets flung upward. Each droplet claims a free
 * SprayParticle from a pool of 16 that follows the droplet's position and spawns particles from
 * it, and onAdvance moves droplets under scaled gravity and frees their pool entry when they die.
 */
package com.nornetor.c.l.effect;

import com.nornetor.array.ObjectArray;
import com.nornetor.c.n.d.effects.particle.Particle;
import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFragment;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;

public class SprayEmitter extends BaseEmitter {
  private int delayTimer;
  private final float spread;
  private final ObjectArray particlePool;

  public SprayEmitter(GameEntityFactory world, int owner, int layer, ImageData pal, ImageFragment frame, ImageFragment frame2, ImageFragment frame3, float size, float spread) {
    super(world, owner, layer, 823, new SpriteParticleType[]{new SpriteParticleType(size, 0, frame), new SpriteParticleType(size, 0, frame2), new SpriteParticleType(size, 0, frame3)}, pal, -1, -1);

    this.spread = spread;
    setAngularVelocity(0.5235988F);
    setSpinRange(-1.0471976F, 1.0471976F, false);

    particlePool = new ObjectArray(16, 32);
    // Pool entries start dead, bound to this emitter with type 2; a droplet that finds no free
    // entry is not spawned.
    for (int i = 0; i < 16; i++) {
      SprayParticle p = new SprayParticle();
      p.setAlive(false);
      p.bindEmitter(this, 2);
      particlePool.add(p);
    }
  }

  protected final SprayParticle getParticle(int frame) {
    // emit passes -1 to find a free entry; onAdvance passes a slot to find the entry tied to that
    // droplet.
    int index = Particle.findIndexByFrame(particlePool, frame);
    return index == -1 ? null : (SprayParticle)particlePool.get(index);
  }

  class SprayParticle extends Particle {
    public float scale4 = 1;

    @Override
    protected void applyPosition(int type, Transform out) {
      // frame holds the droplet slot, and positions keeps three floats per slot, so frame*3 is its
      // x and the next is its y.
      int index = frame * 3;
      setOffset(SprayEmitter.this.positions[index], SprayEmitter.this.positions[index + 1]);
      super.applyPosition(type, out);
    }    

    @Override
    public int spawnInternal(float x, float y, float z, float dx, float dy, float dz, float size, int color, int layer, int frame, int spawnCount) {
      // The given velocity is ignored: spawned particles start still, at a size from computeSize
      // and in the emitter's color.
      int i = getEmitter().spawn(x, y, z, 0, 0, 0, computeSize(layer), SprayEmitter.this.color, layer, 0, getSpawnCount());
      if (i != -1) {
        // Age is the droplet's age scaled by 1200*0.9/1300 in integer steps: age 650 gives
        // 650*1200*9/10/1300 = 540.
        int newAge = SprayEmitter.this.ages[this.frame] * 1200 * 9/10 / 1300;
        SprayEmitter.this.ages[i] = newAge;
      }
      return i;
    }
  }

  @Override
  public int emit(int layer, Vector3 xyz, float size) {
    spawn(xyz.x, xyz.y, xyz.z, 0, 0, 0, size, -1, 0, 0, 0);
    
    // Ring spacing is 28% of size and the ring jitter half that; size 50 gives spacing 14 and
    // jitter 7.
    float ringSpread = size * 0.28F;
    emitRing(xyz, size, 2, ringSpread, ringSpread * 0.5F);

    int count = 2 + MathUtil.nextInt(2);
    BuoyantEntity p = findOldestIndex();
    float power = p.getRadius();

    for (int i = 0; i < count; i++) {
      SprayParticle part = getParticle(-1);
      if (part != null) {
        float partSize = MathUtil.jitter(size * 0.15F, 0);

        // Base speed is 20 times the hero radius, jittered by 0.33, then scaled by size/spread,
        // the same factor stored in scale4 for gravity.
        float speed = 1600 * 0.0125F * power;
        speed = MathUtil.jitter(speed, 0.33F);
        float xv = speed * (size / spread);
        float yv = xv;

        // Angles from pi/4 to 3pi/4 keep sin positive, so droplets leave upward in a fan around
        // vertical.
        float r = 0.7853982F + (MathUtil.nextFloat() * 1.5707964F);
        float xd = (float)Math.cos(r);
        float yd = (float)Math.sin(r);
        float dist = MathUtil.nextFloat() * (size - partSize);
        float x2 = xyz.x + (xd * dist);
        float y2 = xyz.y + (yd * dist);
        xv *= xd;
        yv *= yd;

        int frame = spawn(x2, y2, xyz.z, xv, yv, 0, partSize, -1, 1, 0, 0);
        // Only a successful spawn claims the pool entry; on -1 it stays free for the next pass.
        if (frame != -1) {
          partSize *= 0.5f;
          part.scale4 = size / spread;
          part.setFrame(frame);
          part.setAlive(true);
          part.setRangeBetween(partSize, partSize * 1.25F);
          part.setLifetime(33.0F, 0);
        }
      }
    }

    return -1;
  }

  protected void emitRing(Vector3 xyz, float size, int frame, float spac, float size2) {
    float sz = size - spac;
    // Point count fits the circumference at 1.5 spacings apart: size 50 and spacing 14 give radius
    // 36 and ceil(226.2/21) = 11 points.
    int count = (int)Math.ceil(3.1415927F * sz * 2 / (1.5F * spac));

    for (int i = 0; i < count; i++) {
      // Emit a point equally spaced around a ring
      float r1 = 6.2831855F * i / count;
      float x1 = (float)Math.cos(r1); 
      float y1 = (float)Math.sin(r1);

      // Offset the point by some jittered vector
      float m = size2 * MathUtil.nextFloat();
      float r2 = 6.2831855F * MathUtil.nextFloat();
      float x2 = (float)Math.cos(r2);
      float y2 = (float)Math.sin(r2);
    
      spawn(xyz.x + (x1 * sz) + (x2 * m), xyz.y + (y1 * sz) + (y2 * m), xyz.z, 0, 0, 0, spac, -1, frame, 0, 0);
    }
  }

	@Override
	protected void onDepthChanged(int delta) {
    // Pool particles update before the base handling; once delayTimer reaches zero it is topped up
    // by a jittered 33, keeping any overshoot.
    Particle.updateAll(particlePool, delta, null);
    delayTimer -= delta;
		super.onDepthChanged(delta);

    if (delayTimer <= 0) {
      delayTimer += MathUtil.jitter(33.0F, 0.5F);
    }
	}

  /**
   * Add the processing for our particle types
   */
	@Override
	protected void onAdvance(float delta) {
    // liveCount is read once, and the loop ends after visiting that many live slots, skipping dead
    // ones marked Integer.MIN_VALUE without counting them; ofs tracks i*3.
    final int endIndex = liveCount;
    final float fall = getDoubleFall();
    final float limit = getKillThreshold();
    final float spin = 30.599998F * delta;

    for (int i = 0, ofs = 0, count = 0; count < endIndex; i++, ofs += 3) {
      if (ages[i] == Integer.MIN_VALUE) {
        continue;
      }
      count++;
			final int frame = typeIndices[i];

      switch (frame) {
        case 0:
	          fadeOne(i, delta, 600, 1000);
				    angles[i] += 1.0471976F * delta;
          break;

        case 1: {
		        positions[ofs + 0] += velocities[ofs + 0] * delta;
		        positions[ofs + 1] += velocities[ofs + 1] * delta;
		        positions[ofs + 2] += velocities[ofs + 2] * delta;
            SprayParticle part = getParticle(i);
            // A droplet whose bottom edge, y minus size, falls below the kill threshold dies at
            // once.
            if (positions[ofs + 1] - sizes[i] < limit) {
			        kill(i);
            } else {          
	            fadeOne(i, delta, 1000, 1300);

              // fadeOne may have just killed it, so gravity applies only if it survived; fall is
              // minus twice the hero height, scaled by scale4.
              if (ages[i] != Integer.MIN_VALUE) {
                float xy = part.scale4;
                velocities[ofs + 1] +=  fall * xy * delta;
              }
            }

            // Release the pooled particle once this one has died
            if (ages[i] == Integer.MIN_VALUE) {	
              part.setFrame(-1);
              part.setAlive(false);
            }
          }
          break;

        case 2:
	          sizes[i] *= spin;
	          angles[i] += spinRates[i] * delta;
	          fadeOne(i, delta, 800, 1200);
          break;
      }			
		}
	}
}
