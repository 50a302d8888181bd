/*
 * Moves a stage node through a state machine. State events place it, drags and launcher callbacks
 * switch states, and each depth change moves it by the rule of the current state. State 100 drifts
 * with decaying horizontal velocity and sinks back to a stored depth, 102 bounces sideways, 104
 * glides from the end position back to the start, and 105 follows an attached target, raising the
 * view while the target leaves the centre region. Every placement passes through applyTransform,
 * where the track constrains it and updates the active flag.
 */
package com.nornetor.audio.cue;

import com.nornetor.core.game.play.GameFlow;
import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.render.node.PerspectiveCamera;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.StageNode;
import com.nornetor.c.l.effect.ViewMetrics;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.visit.Element;
import com.nornetor.c.visit.Visitor;

public class DragScroller extends StageNode implements Visitor, LaunchListener, GameFlow {
	private Actor target;
	private boolean reversible;
	private boolean active = true;
	private boolean bounded = true;
	/**
	 * speed sets the rate of gliding and sinking in units per second. velocity is the horizontal
	 * rate in units per second, and in state 105 it is the follow rate.
	 */
	private float speed, velocity;
	private float offset; // Depth to settle back to, 0 when none
	/**
	 * These are fractions of the half view extents inside which a followed target causes no lift.
	 */
	private float dampingX = 0.6f;
	private float dampingY = 0.8f;
	/**
	 * A glide runs from endPos back toward startPos.
	 */
	private Vector3 startPos = new Vector3();
	private Vector3 endPos = new Vector3();
	/**
	 * Milliseconds spent lifting in state 105; the lift is eased in over the first 500.
	 */
	private int dragTime;
	private float limit;
	
	public DragScroller(GameWorldScreen world, int tag, int maxDepth) {
		super(world, tag, maxDepth);
	}
	
	@Override
	protected void onStateEvent(int oldState, int newState) {
		super.onStateEvent(oldState, newState);
		// State 0 changes nothing except the end position refresh at the bottom.
		if (newState != 0) {
			Track track = (Track) getWorld();
			Vector3 pos = track.getEnd();
			// Entering 101, or entering 103 when the track has no end, centres the view on the
			// track bounds at the focal length, scaled by the track.
			if (newState == 101 || pos == null && newState == 103) {
				Rectangle bounds = track.getBounds();
				Vector3 p = Vector3.obtain();
				float h = track.getFocalLength();
				float scale = track.computeScale(h);
				p.set(bounds.centerX() * scale, scale * bounds.centerY(), h);
				updateTransform(p);
				Vector3.release();
			} else if (newState == 103) {
				updateTransform(pos);
				startPos.set(track.getStart());
				resetMotion();
			} else if (newState == 104) {
				speed = 20.0f;
			} else if (newState == 100) {
				resetMotion();
				speed = 20.0f;
			} else if (newState == 105) {
				getPaint().getTranslation(startPos);
			} else if (newState == 102) {
				updateTransform(pos);
				velocity = -3.0f;
			}
		}
		// The end position is refreshed after every event, so a glide always starts from wherever
		// the node now sits.
		getPaint().getTranslation(endPos);
	}
	
	@Override
	protected void applyTransform(Vector3 pos) {
		Track track = (Track) getWorld();
		// In state 101 the track constrains with no flags set and active is cleared. Otherwise the
		// value returned by constrain becomes the new active value.
		if (state == 101) {
			track.constrain(pos, false, false, false, false);
			active = false;
		} else {
			active = track.constrain(pos, true, bounded, active, true);
		}
	}
	
	@Override
	protected void applyRenderTransform(Vector3 pos) {
		super.applyRenderTransform(pos);
		limit = ((Track) getWorld()).getFraction(pos.x);
	}
	
	/**
	 * Reports whether the owner's X actually changed, so that a move blocked by the constraints
	 * can stop or reverse the motion.
	 */
	private boolean tryMove(float dx) {
		Vector3 pos = Vector3.obtain();
		getPaint().getTranslation(pos);
		float oldX = pos.x;
		translateOwnerBy(dx, 0, 0);
		getPaint().getTranslation(pos);
		float newX = pos.x;
		Vector3.release();
		return oldX != newX;
	}
	
	private void resetMotion() {
		velocity = 0;
		offset = 0;
	}
	
	@Override
	protected void translateBy(float dx, float dy, float dz) {
		// While following, a drag is dropped unless the target is not removable and carries flag
		// 2097152; in that case the scroller returns to drift.
		if (state == 105) {
			if (!target.isRemovable() && target.hasFlags(2097152)) {
				setState(100);
			} else {
				dy = dx = 0;
			}
		} else if (state == 104 || state == 103) {
			setState(100);
		}
		
		if (dx != 0 || dy != 0 || dz != 0) {
			if (dx != 0) {
				if (state == 100 && reversible) {
					// A drag during reversible drift becomes a fling. The dx per 33.33 ms frame is
					// turned into units per second and clamped to ±20, so a dx of 0.5 gives 15.
					velocity = 1000.0f * dx / 33.333332f;
					velocity = MathUtil.clamp(velocity, -20.0f, 20.0f);
				} else {
					resetMotion();
				}
			}
			
			// Any Z move while bounded, or a positive Z move while unbounded, clears active and
			// stops the motion.
			if (!bounded && dz > 0 || bounded && dz != 0) {
				active = false;
				resetMotion();
			}
			super.translateBy(dx, dy, dz);
		}
	}
	
	@Override
	protected void onDepthChanged(int depth) {
		super.onDepthChanged(depth);
		switch (state) {
		case 100:
			if (depth > 0) {
				if (offset != 0) {
					Vector3 pos = Vector3.obtain();
					getPaint().getTranslation(pos);
					
					// Depth acts as elapsed milliseconds here. Z falls at speed per second and
					// stops at offset, which is then cleared; for example, speed 20 and depth 50
					// lower Z by 1.
					float dz = (-speed * depth) / 1000;
					float z = pos.z;
					float y = z + dz;
					if (y < offset) {
						y = offset;
						offset = 0;
					}
					
					translateOwnerBy(0, 0, y - z);
				}
				
				if (velocity != 0) {
					float dx = (velocity * depth) / 1000;
					if (!tryMove(dx)) {
						velocity = 0;
					}
					
					// Velocity decays by 5% per step only below 20, so a fling at the ±20 clamp
					// keeps full speed until a blocked move zeroes it.
					if (Math.abs(velocity) < 20.0f) {
						velocity -= velocity * 0.05f;
					}
				}
			}
			break;
		case 102: {
			float dx = velocity * depth / 1000;
			if (!tryMove(dx)) {
				// A blocked move reverses the direction, so the view bounces between the track
				// limits.
				velocity = -velocity;
			}
			break;
		}
		case 104: {
			if (depth > 0) {
				Vector3 v0 = Vector3.obtain();
				v0.setDifference(startPos, endPos);
				// Glide time is the start-to-end distance divided by speed. The fraction is capped
				// at 1, and reaching 1 ends the glide in drift.
				float time = v0.length() / speed;
				float fraction = (getStateTime() / 1000.0f) / time;
				fraction = Math.min(fraction, 1);
				v0.setLerp(endPos, startPos, fraction);
				updateTransform(v0);
				Vector3.release();
				
				if (fraction == 1) {
					setState(100);
				}
			}
			break;
		}
		case 105: {
			// Follow the attached target, raising the view while it is outside the centre region
			Vector3 v0 = Vector3.obtain();
			Vector3 v1 = Vector3.obtain();
			getPaint().getTranslation(v0);
			target.getPaint().getTranslation(v1);
			
			ViewMetrics metrics = getWorld();
			// The half visible width comes from the view's Z minus the metrics height, and the
			// half height is derived from it through the frame's aspect ratio.
			float extentX = metrics.toWorldUnits(v0.z - metrics.getHeight()) / 2.0f;
			float extentY = extentX / getFrame().getAspectRatio();
			float diffX = v1.x - v0.x;
			float diffY = v1.y - v0.y;
			float absX = Math.abs(diffX);
			float absY = Math.abs(diffY);
			float limitX = extentX * dampingX;
			float limitY = extentY * dampingY;
			float step = velocity * depth / 1000;
			// The horizontal step moves toward the target by at most velocity per second and never
			// overshoots diffX.
			float dx = diffX < 0 ? Math.max(diffX, -step) : Math.min(diffX, step);
			float dz = 0;
			// Lift applies while the target is outside the damped extents, or while a depth to
			// settle back to is stored.
			if (absX > limitX || absY > limitY || offset != 0) {
				float sz = v0.z;
				float last = sz - metrics.getHeight();
				float nz = 0, ny = 0;
				if (absX > limitX) {
					Rectangle bounds = metrics.getBounds();
					// X lift is applied only when the view can still move that way inside the
					// bounds.
					boolean valid = (diffX < 0 && v0.x - extentX > bounds.minX)
							|| (diffX > 0 && v0.x + extentX < bounds.maxX);
					if (valid) {
						nz = ((absX - limitX) / limitX) * last;
					}
				}
				// Lift is the larger of the X and Y overshoot ratios multiplied by the height
				// above the metrics height. For example, absX 150 with limitX 100 and last 10
				// gives a lift of 5.
				float lift = Math.max(nz, absY > limitY ? ((absY - limitY) / limitY) * last : ny);
				// The lift is eased in by drag time, so at 250 ms only half of it applies.
				float targetZ = sz + (dragTime < 500 ? lift * (dragTime / 500.0f) : lift);
				float newZ;
				// The target Z is kept between the stored offset and the height plus the focal
				// length.
				if (targetZ < offset) {
					newZ = offset;
				} else {
					newZ = metrics.getHeight() + metrics.getFocalLength();
					if (!(targetZ > newZ)) {
						newZ = targetZ;
					}
				}
				dz = newZ - sz;
				// The first lift stores the starting Z so that drift can later sink back to it.
				if (offset == 0) {
					offset = sz;
				}
				active = false;
				dragTime += depth;
			}
			translateOwnerBy(dx, 0, dz);
			Vector3.releaseMany(2);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onHold(Launcher src, Actor target, boolean held) {
	}

	@Override
	public void setSuspended(Launcher src, Actor bullet, boolean suspended) {
		if (suspended) {
			resetMotion();
		}
	}

	@Override
	public void onAttach(Launcher src, Actor target, Vector3 pos, float tension) {
		// Attaching a target switches to follow, with velocity set to twice the tension over the
		// target view's overflow.
		setState(105);
		this.target = target;
		float maxDepth = target.getViewMetrics().getOverflow();
		velocity = (tension / maxDepth) * 2;
		offset = 0;
		dragTime = 0;
	}

	@Override
	public void onLaunch(Launcher src) {
		// Reacts only when the launcher has a launch speed and the host has targets for it.
		if (src.getSpeed() > 0 && ((AbstractBuilding) getHost()).hasTargets(src)) {
			// An active launcher leaves the view drifting; otherwise the view glides back to the
			// start.
			if (src.isActive()) {
				setState(100);
			} else {
				setState(104);
			}
		}
	}

	@Override
	public void onCollide(Launcher src, Actor target) {
		if (src.isActive()) {
			setState(100);
		} else {
			setState(104);
		}
	}

	@Override
	public boolean acceptAll(Element node, int maxDepth, int tag) {
		return true;
	}

	@Override
	public void visitAll(Element node, int maxDepth, int tag) {
		// Only a visit with maxDepth 100 during the start state begins the glide.
		if (maxDepth == 100 && getState() == 103) {
			setState(104);
		}
	}

	public void boost() {
		if (getState() != 104) {
			setState(104);
		}
		// A speed of 30 is faster than the 20 that drift and glide otherwise get.
		speed = 30.0f;
	}

	/**
	 * Moving the flow on glides the view back, as boost does.
	 */
	@Override
	public void advance() {
		boost();
	}

	public final void attachCamera(PerspectiveCamera camera) {
		setFrame(camera);
	}

	/** The motion state: 100 drift, 102 bounce, 103 start, 104 glide back, 105 follow. */
	public final int getStartState() {
		return getState();
	}

	protected final BuoyantEntity getHost() {
		return getOwner();
	}
}
