package com.nornetor.c.n.anim;
import com.nornetor.c.element.Element;
import com.nornetor.core.util.Hasher;

/**
 * Shared parameters for a set of animation channels.
 * This is basically (start,end) range filtering plus an offset for
 * relative animations.
 */
public class AnimParams extends Element implements Hasher {
	private static final AnimParams DEFAULT = new AnimParams();
	private int start;
	private int end;
	private float base;
	private int origin;
	
	private float slope;
	private float weight;
	
	public AnimParams() {
		super(201);
		slope = 1;
		weight = 1;
	}
	
	/**
	 * True only when all six fields match exactly; float fields use ==, so a NaN field never
	 * matches.
	 */
	public boolean startLoad(AnimParams p) {
		return ((slope == p.slope) &&
				(weight == p.weight) &&
				(start == p.start) &&
				(end == p.end) &&
				(base == p.base) &&
				(origin == p.origin));
	}
	
	@Override
	public int hashOf(Object o) {
		// 0 means an AnimParams with identical fields; anything else, including null, gives -1.
		return (o instanceof AnimParams) ? (startLoad((AnimParams) o) ? 0 : -1) : -1;
	}

	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public void setOffset(float base, int origin) {
		this.base = base;
		this.origin = origin;
	}

	public final float valueAt(int time) {
		// Linear in time, e.g. base 2, slope 1, origin 10 and time 15 give 2 + 1 * 5 = 7.
		float delta = (float) (time - origin);
		return base + (slope * delta);
	}
	
	/**
	 * Returns 0 while the time is inside [start,end] (or the range is empty),
	 * the ticks left until start before it, and Integer.MAX_VALUE after it.
	 */
	public int outOfRange(int time) {
		int dist = 0;
	
		// if sub-timeline is not trivial
		if (start != end) {
			// Before the range the result is ticks to wait, e.g. start 10, time 4 gives 6.
			if (time < start) {
				dist = start-time;
			} else if (time > end) { 
				dist = Integer.MAX_VALUE;
			}
		}
		
		return dist;
	}
}
