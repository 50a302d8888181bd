/*
 * Collects pointer events into at most two Pointer slots and turns them into a gesture when the
 * node's depth changes: two pointers give a pinch zoom, and one pointer gives either a size
 * callback to the target or a pan when there is no target. After each gesture pass the slot count
 * drops to zero, so movement accumulates only between two depth changes. Zoom events apply at
 * once. Every zoom goes through a TimedSampler read at the latest event time, and the result moves
 * the scene's anchor point.
 */
package com.nornetor.c.l.effect.gesture;

import com.nornetor.audio.cue.AbstractBuilding;
import com.nornetor.c.ab.tool.TrackedNode;
import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.c.l.effect.StageNode;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.core.time.TimedSampler;
import com.nornetor.input.event.PointerEvent;
import com.nornetor.input.event.PointerTrack;
import com.nornetor.input.event.SizeListener;
import com.nornetor.math.vector.Vector2;
import com.nornetor.math.vector.Vector3;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.render.node.PerspectiveCamera;
import com.nornetor.render.node.Renderable;
import com.nornetor.ui.list.WidgetFactory;

public class GestureController extends TrackedNode {
	/**
	 * Updated by every handled event; applyZoom reads the sampler at this time.
	 */
	private long lastTime = Long.MIN_VALUE;	
	private BuoyantEntity scene;
	private TimedSampler samples = new TimedSampler(10);
	
	private final Vector3 tmpPoint = new Vector3();
	private final float[] tmpValues = new float[2];
	/**
	 * A third concurrent pointer finds no free slot and is ignored.
	 */
	private Pointer[] pointers = new Pointer[2];
	private int pointerCount;

	public GestureController(WidgetFactory factory) {
		super(factory);
		int i = 0;
		while (i < pointers.length) {
			pointers[i] = new Pointer();
			++i;
		}
	}

	public void setScene(AbstractBuilding scene) {
		this.scene = scene;
	}

	protected final BuoyantEntity getScene() {
		return scene;
	}

	@Override
	protected void onDepthChanged(int z) {
		super.onDepthChanged(z);
		// Gestures run after the base depth handling and consume the collected slots.
		processGestures();
	}
	
	/**
	 * Projects the pointer position onto the surface of the scene's body.
	 */
	protected Vector3 toWorldPoint(PointerTrack track) {
		Vector3 point = getScratchPoint();
		track.applyTransform(point);
		
		TransformUtil.transformPoint(scene, getView(), point, point);		
		point.z = scene.getBaseAngle();
		return point;
	}

	/**
	 * Pointer events are collected here; the gestures are applied when the depth changes.
	 */
	@Override
	public void handleEvent(PooledObject event) {
		super.handleEvent(event);
		lastTime = event.timestamp;
		
		if (!event.dirty && event instanceof PointerEvent) {
			PointerEvent ptre = (PointerEvent) event;

			PointerTrack track = ptre.getTarget();
			toWorldPoint(track);
			
			switch (event.id) {
			case 16:
			case 128:
			case 512: {
				Pointer p = null;
				// Find the directly known entry.
				int i = 0;
				// Slots are matched by track identity.
				while (i < pointerCount && pointers[i].touch != track) {
					++i;
				}
				// A new slot starts with zeroed deltas; once both slots are in use, p stays null.
				if (i == pointerCount) {
					// Not found; create new one to store info. 
					if (pointerCount < pointers.length) {
						p = pointers[pointerCount++];
						p.touch = track;
						p.deltaX = 0.0f;
						p.deltaY = 0.0f;
						p.sumDeltaX = 0.0f;
						p.sumDeltaY = 0.0f;
					}
				} else {
					p = pointers[i];
				}
				if (p != null) {
					// The start fields are overwritten on each event, so they hold the latest
					// position.
					p.startX = track.getX();
					p.startY = track.getY();
					
					if (event.id == 128) {
						if (track.getDelta(tmpValues)) {
							p.deltaX += tmpValues[0];
							p.deltaY += tmpValues[1];
							// The transformed delta accumulates separately from the raw delta;
							// applyPan uses it.
							track.transform(tmpValues, 1, 0);
							p.sumDeltaX += tmpValues[0];
							p.sumDeltaY += tmpValues[1];
							p.timeMillis = ptre.timestamp;
						}
					} else if (event.id == 16) {
						track.setEnabled(true);
					}
				}
				// The payload is set even when no slot was available.
				ptre.setPayload(this);
				} 
				break;
			case 2048:
			case 4096:
				// The source index is scaled by one thousandth of the body scale.
				applyZoom(ptre.getSourceIndex() * (scene.getBody().getScale() * 0.001f), ptre.timestamp);
				event.setPayload(this);
				break;
			default:
				break;
			}
		}
	}

	private void processGestures() {
		if (pointerCount > 0) {
			if (pointerCount == 2) {
				applyPinch(pointers[0], pointers[1]);
			} else if (pointerCount == 1) {
				SizeListener l = getTarget();
				if (l != null) {
					l.onSizeChanged(pointers[0].startX, pointers[0].startY);
				} else {
					// Use a gesture to adjust the view manually.
					applyPan(pointers[0]);
				} 
			}
			// Resetting the count means the next event for the same track reinitialises its slot.
			pointerCount = 0;
		}
	}

	/**
	 * Moves the anchor point of the scene by the pointer's movement, scaled by the camera.
	 */
	private void applyPan(Pointer p) {
		// A pan needs nonzero raw movement. It moves the anchor by the negated transformed x and
		// then cancels the track.
		if (p.deltaX != 0.0f || p.deltaY != 0.0f) {
			StageNode anchor = scene.getAnchorPoint();
			PerspectiveCamera camera = anchor.getFrame();
			
			float angle = anchor.getPaint().getValue(2) - scene.getBaseAngle();
			float scaleX = camera.scaleX(p.sumDeltaX, angle);
			float scaleY = camera.scaleY(p.sumDeltaY, angle);
			scene.getAnchorPoint().moveTo(-scaleX, scaleY, 0.0f);
			
			if (!p.touch.isCancelled()) {
				p.touch.cancel();
			}
		}
	}

	private void applyPinch(Pointer p1, Pointer p2) {
		// The two pointers must move in roughly opposite directions.
		float d1x = p1.deltaX;
		float d1y = p1.deltaY;
		float d2x = p2.deltaX;
		float d2y = p2.deltaY;
		// When only one pointer moved, cos defaults to -0.4 and passes the test below; when
		// neither moved, it stays 0 and the test fails. Example: deltas (1,0) and (-1,0) give cos
		// = -1.
		float m1 = d1x != 0.0f || d1y != 0.0f ? Vector2.length(d1x, d1y) : 0.0f;
		float m2 = d2x != 0.0f || d2y != 0.0f ? Vector2.length(d2x, d2y) : 0.0f;
		float cos = m1 > 0.0f || m2 > 0.0f ? -0.4f : 0.0f;
		if (cos != 0.0f && m1 != 0.0f && m2 != 0.0f) {
			cos = (d1x * d2x + d1y * d2y) / m1 / m2;
		}
		if (cos <= -0.4f) {
			// The larger movement must run mostly along the line between the pointers.
			float dx = p2.startX - p1.startX;	
			float dy = p2.startY - p1.startY;
			float m = Vector2.length(dx, dy);
			// The larger movement is projected onto the axis from p1 to p2, with p2's sign
			// flipped. Example: p1 at (0,0), p2 at (10,0), d1 = (-2,0) gives cos = -20 / 2 / 10 =
			// -1, so the zoom is negative.
			if (m1 > m2) {
				cos = (dx * d1x + dy * d1y) / m1 / m;
			} else {
				cos = -(dx * d2x + dy * d2y) / m2 / m;
			}
			// Continue on if motion is significant enough along the axis.
			if (Math.abs(cos) >= 0.4f) {
				m1 = Math.abs(m1);
				m2 = Math.abs(m2);
				// Example: a combined movement of 30 over an extent of 300 gives 0.1; with body
				// scale 1 that becomes 0.1 * 0.015 / 10 = 0.00015.
				float zoomDelta = (m1 + m2) / p1.touch.getOwner().getExtent();
				MathUtil.clampFloat(zoomDelta, 0.0f, 10.0f);
				zoomDelta = zoomDelta * (scene.getBody().getScale() * 0.015f) / 10.0f;
				// The later of the two pointers' last movement times is used.
				applyZoom(cos < 0.0f ? -zoomDelta : zoomDelta, p1.timeMillis < p2.timeMillis ?
						p2.timeMillis : p1.timeMillis);
				if (!p1.touch.isCancelled()) {
					p1.touch.cancel();
				}				
				if (!p2.touch.isCancelled()) {
					p2.touch.cancel();
				}				
			}
		}
	}
	
	/**
	 * Adds a timed zoom sample and moves the anchor point by the resulting value.
	 */
	private void applyZoom(float d, long timestamp) {
		// The value read at lastTime, not d itself, is the one that moves the anchor along z.
		samples.addSample(d, timestamp);
		d = samples.valueAt(lastTime);
		scene.getAnchorPoint().moveTo(0, 0, d);
	}

	

	protected final Renderable getView() {
		return (Renderable) scene.getContainer().getViewNode();
	}
}
