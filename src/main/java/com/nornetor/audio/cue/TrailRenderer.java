/*
 * A particle emitter that draws a trajectory as a row of sprites. configure stores the launch
 * angle, speed, origin and sideways distance, then updateSegments samples the trajectory, grows or
 * shrinks the live particles to match and grades their sizes from a start value to an end value.
 * onAdvance does nothing, so the row changes only when configure or update is called.
 */
package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.BaseEmitter;
import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.c.n.d.effects.particle.SpriteParticleType;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.simulation.FloatMath;
import com.nornetor.c.q.simulation.Projectile;
import com.nornetor.math.vector.Vector3;

public class TrailRenderer extends BaseEmitter {
	private int segments;
	private float startAngle;
	private float speed;
	private float distance;
	private Vector3 origin = new Vector3();
	private float startColor, endColor;
	
	public TrailRenderer(GameWorldScreen world, int tag, int maxDepth, SpriteParticleType[] types,
			ImageData colorPixels) {
		super(world, tag, maxDepth, 5, types, colorPixels, -1, -1);
		// Equal start and end values turn the size grading off.
		setColorRange(1, 1);
	}

	public void setColorRange(float startColor, float endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
	}

	public static int ceilDiv(int n, int range) {
		if (n % range == 0) {
			return n / range + 1;
		} else {
			return n / range;
		}
	}

	public static int defaultCount() {
		return ceilDiv(3000, 100);
	}

	@Override
	public void start() {
		super.start();
		setCount(ceilDiv(3000, 100));
	}
	
	public void setSegments(int segments) {
		this.segments = segments;
	}
	
	public final int getSegments() {
		return segments;
	}
	
	public void configure(Actor src, BuoyantEntity ball, Vector3 vec, 
			Vector3 pos, float tension, int delay) {
		setSegments(delay);
		
		// With a delay of zero, the stored trajectory is left as it is and updateSegments clears
		// the particles.
		if (delay > 0) {
			float maxDepth = src.getViewMetrics().getOverflow();
			Vector3 v0 = Vector3.obtain();
			origin.set(vec);
			// The angle is taken from pos, and speed is tension over the source view's overflow.
			// Distance is the ball's Y velocity multiplied by the view rotation.
			startAngle = MathUtil.atan2Safe(pos.x, pos.y);
			this.speed = FloatMath.divide(tension, maxDepth);
			ball.getMotionController().writeVelocity(v0);
			this.distance = v0.y * src.getViewMetrics().getRotation();
			Vector3.release();
		}
		updateSegments(0);
	}
	
	@Override
	protected void onAdvance(float dt) {
		
	}

	protected void updateSegments(float time) {
		final int RESOLUTION = 100;

		// The window start cycles over 800 ms of state time and is scaled to 0 to 99 out of
		// RESOLUTION, so 400 ms gives 50.
		int offset = getStateTime() % 800 * RESOLUTION / 800;
		Vector3 o = origin;
		float[] positions = this.positions;
		int liveCount;
		if (segments == 0) {
			liveCount = 0;
		} else {
			// Samples the trajectory from offset across segments steps, writing three floats per
			// point into positions; the result is used as the live count.
			liveCount = Projectile.sampleTrajectory(startAngle, speed, distance, o.x, o.y, offset, offset + segments,
					RESOLUTION, positions, 3);
		}
		// New particles take the size of the first particle type.
		float w = ((SpriteParticleType) getType(0)).getSize();
		int oldCount = getLiveCount();
		// Only particles beyond the old count are spawned, and existing particles are not moved
		// here.
		for (int i = oldCount; i < liveCount; i++) {
			int index = i * 3;
			spawnDefault(positions[index + 0], positions[index + 1], positions[index + 2],
					0, 0, 0, w);
		}
		for (int i = liveCount; i < oldCount; i++) {
			kill(i);
		}
		int newCount = getLiveCount();
		// Sizes are regraded only when the count changed. For example, with start 1 and end 0,
		// three particles get 1, 0.5 and 0.
		if (newCount != oldCount && startColor != endColor) {
			for (int i = 0; i < newCount; i++) {
				sizes[i] = MathUtil.lerp(startColor, endColor, ((float) i) / Math.max(1, newCount - 1));
			}
		}
	}

	/** Same as configure: the trail follows the pull of a grapple. */
	public final void update(Actor src, BuoyantEntity ball, Vector3 vec,
			Vector3 pos, float tension, int delay) {
		configure(src, ball, vec, pos, tension, delay);
	}
}
