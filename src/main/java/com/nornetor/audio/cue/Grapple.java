package com.nornetor.audio.cue;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.Entity;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.input.event.PointerEvent;
import com.nornetor.input.event.PointerTrack;
import com.nornetor.math.vector.Vector3;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.core.scene.SceneObject;
import com.nornetor.array.ObjectArray;

public class Grapple extends Entity
{
	private boolean attached;
	private Rectangle bounds2 = new Rectangle();
	private Rectangle worldBounds = new Rectangle();
	private Vector3 anchor = new Vector3();
	private float lastStrength;
	private int soundId = 0;
	private boolean released;

	/**
	 * Copy constructor.
	 * @param proto Prototype to copy.
	 */
	public Grapple(Grapple proto)
	{
		super(proto);
	    this.attached = proto.attached;
	    this.bounds2.set(proto.bounds2);
	    this.worldBounds.set(proto.worldBounds);
	}
	
	public Grapple(GameWorldScreen screen, DisplayParams params)
	{
		super(screen, 20016, 0, params);
		addFlags(2, 256);
		addFlags(2, 260);
		// This is a virtual call from the constructor, so overrides of getSegmentCount run before
		// subclass fields are set and must not read them.
		initChildren(getSegmentCount(), false);
		
		float ownerRadius = getOwner().getRadius();
		// For example, an owner radius of 2 gives radius 35 and bounds from -35 to 35.
		float radius = ownerRadius * 35.0f / 2;
		
	    setBounds(new Rectangle(-radius, -radius, radius, radius));
		getCollider().setMask(7152);
	}
	

	/**
	 * Copy this object.
	 * @return A new object.
	 */
	@Override
	public Object copy()
	{
		return new Grapple(this);
	}

	
	/**
	 * @return The number of child slots this grapple uses.
	 */
	protected int getSegmentCount()
	{
	    return 2;
	}

    /**
     * Hook for subclasses to attach their own meshes.
     */
    protected void attachTo(MeshHost owner)
	{
	}


    /**
     * Convenience method to find the target.
     * @return The component currently grappled.
     */
    protected final Actor getTarget()
    {
        // Slot 1 holds the target, so anything stored there must be an Actor.
        return (Actor)getChildSlot(1);
    }


    /**
     * Attach the specified component to the grapple and setup a target.
     * @param target A grapple-able component, or null.
     * @return The previous target.
     */
    Actor attachTarget(Actor target)
    {
        Actor previous = (Actor)setChildSlot(1, target);
        // Pull state is reset so a new target does not inherit the previous sound or strength.
        lastStrength = 0;
        if (soundId != 0)
            getOwner().getSoundPlayer().stop(1, soundId);
        soundId = 0;
        BuoyantEntity owner = getOwner();
        
        if (target != null)
        {
            // acquire(1) is paired with release(1) below and happens only when there is a target.
            Transform rootPaint = getPaint().acquire(1);
            
            target.invalidate();
            
            // clear the target's rotation
            target.ensurePaint().setAxisScale(2, 0);

            // size the grab range, based on the bounds of the target
            Box3 bounds = target.getBounds();
            
            Vector3 pt = Vector3.obtain();
            getRelativeTransform(owner, rootPaint);
            pt.setZero();
            rootPaint.addToVector(pt, 1);
            rootPaint.release(1);
            
            // The grab range is 0.85 of the larger bounds side. For example, width 10 and height 4
            // give 8.5.
            owner.probe(pt, Math.max(bounds.getWidth(), 
                    bounds.getHeight()) * 0.85f, 
                    20034, 0, null);
            // Releases the single vector obtained above.
            Vector3.release();
        }
        else 
        {
            // Float.MAX_VALUE tells updateRope there is no target.
            updateRope(Vector3.ZERO, Vector3.ORIGIN, Float.MAX_VALUE);
            
            // no target, so reset the sensor directly
            GuidedLauncher launcher = getPuller();
            TrailRenderer sensor = launcher.getSensor();
            sensor.update(
                    target, 
                    owner, 
                    Vector3.ZERO, 
                    Vector3.ORIGIN, 0, 0);
        }
        return previous;
    }
    
    
    private GuidedLauncher getPuller()
    {
        // The parent must be a GuidedLauncher.
        return (GuidedLauncher)parent;
    }


    /**
     * Handle a pointer event. While attached to a target the pointer pulls it,
     * otherwise events with id 16 are claimed by the grapple.
     */
    @Override
    public void handleEvent(PooledObject event)
    {
        BuoyantEntity owner = getOwner();

        // Dirty events and events for a disabled owner get no payload and stay unclaimed.
        if (!event.dirty && !owner.isDisabled())
        {
            // filter only pointer events
            if (event instanceof PointerEvent)
            {
                PointerEvent pe = (PointerEvent)event;
                PointerTrack track = pe.getTrack();
                if (attached)
                {
                    if (getTarget() != null)
                    {
                        track.applyTransform(anchor);
                        anchor.z = owner.getBaseAngle();

                        // Id 32 applies the final pull at once. Other ids only store the anchor,
                        // and onDepthChanged applies it later, so many events give one drag with
                        // the latest anchor.
                        if (event.id == 32)
                        {
                            applyPull(event.id, anchor);
                            released = false;
                        }
                        else
                        {
                            // the pull is applied on the next onDepthChanged
                            released = true;
                        }
                        
                        // the event now has a target
                        event.setPayload(this);
                    }
                }
                else
                {
                    // When not attached, only id 16 is claimed. The track is cancelled and then
                    // re-enabled.
                    if (event.id == 16)
                    {
                        track.cancel();
                        track.setEnabled(true);

                        // assign this as the target
                        event.setPayload(this); 
                    }
                }
            }
        }
        
    }
    

    private void applyPull(int id, Vector3 pulled)
    {
        BuoyantEntity owner = getOwner();
        Actor target = getTarget();
        Vector3 offset = Vector3.obtain();
        Vector3 puller = Vector3.obtain();
        Vector3 trailPoint = Vector3.obtain();
        getBackPaint().getTranslation(puller);

        offset.setDifference(puller, pulled);
        trailPoint.set(pulled);
        
        GuidedLauncher off = getPuller();
        
        float grappleStrength = off.getSpeed();
        
        float radius = owner.getRadius();
        float offsetLen = offset.length();
        // Worked example: radius 2 and offsetLen 10 give pullScale 0.5 and pullDist 5. Scale
        // reaches 1 once the offset is 20 (ten radii), so pullDist never exceeds five radii.
        float pullScale = Math.min(1, offsetLen / (radius * 10));
        float pullDist = radius * 5 * pullScale;
        float pullForce = target.getEffects().getMultiplier() * (grappleStrength * pullScale);
        // A zero offset is left unnormalized to avoid dividing by zero. The direction stays zero
        // and the trail point equals the puller.
        if (offsetLen > 0)
            offset.scale(1 / offsetLen);
        
        trailPoint.set(puller);
        // offset points from the pulled point to the puller, so subtracting it moves the trail
        // point pullDist from the puller toward the pulled point. Z stays at the puller's.
        trailPoint.add(-offset.x * pullDist, -offset.y * pullDist, 0);
        
        Vector3 sensorPos = Vector3.obtain();
        TrailRenderer sensor = off.getSensor();
        
        // offset of the trail point from the puller
        sensorPos.set(trailPoint);
        sensorPos.subtract(puller);
        
        if (id == 32)
        {
            if (soundId != 0)
            {
                owner.getSoundPlayer().stop(1, soundId);
                soundId = 0;
            }
            // Launching needs at least 30% of full scale, an offset of three radii or more.
            // Shorter drags reset the launcher instead.
            if (pullScale >= 0.3f)
            {
			    off.launch(trailPoint, offset, pullForce);
            }
            else
            {
			    off.reset();
            }
        }
        else
        {
            Transform paint = target.ensurePaint();
            paint.setTranslation(sensorPos);
            
            // rotate to match the pull direction
            Component props = (Component)target.getProperties();
            // No rotation is applied when maxLife is unset or equals 1E06F, the same value
            // updateRope checks.
            if (props.hasMaxLife() && props.maxLife != 1E06F)
            {
                float aim = MathUtil.atan2Safe(offset.x, offset.y);
                paint.setAxisScale(2, aim - props.maxLife);
            }
            requestRedraw();
            
            // start/stop a sound effect
            if (soundId == 0)
            {
                // The sound starts when the pull grows and stops when it shrinks. If the scale is
                // unchanged, the current state is kept. lastStrength is updated only in this
                // branch.
                if (pullScale > lastStrength)
                    soundId = owner.playSound(1);
            }
            else if (soundId != 0)
            {
                if (pullScale < lastStrength)
                {
                    owner.getSoundPlayer().stop(1, soundId);
                    soundId = 0;
                }
            }
            
            // finally, update the line
            updateRope(sensorPos, offset, pullDist);
            
            // send the sensor the position & force of the pull
            sensor.update(
                target, 
			    owner, 
			    trailPoint, 
			    offset, 
			    pullForce, 
                off.getReloadTime());
		    
            // remember how we were pulling
		    lastStrength = pullScale;
        }
        
        // Releases the four vectors obtained above (offset, puller, trailPoint, sensorPos). Any
        // added obtain must be counted here.
        Vector3.releaseMany(4);
    }
    

    /**
     * Overridden to apply a pull that onEvent deferred.
     */
	@Override
	protected void onDepthChanged(int depth) 
	{
		super.onDepthChanged(depth);
		if (released)
		{
		    // 128 is not 32, so this takes the drag branch: it moves the target, the rope, the
		    // sensor and the sound.
		    applyPull(128, anchor);
			released = false;
		}
	}


    /**
     * Hook for subclasses to draw the rope.
     * @param from Offset of the trail point from the puller.
     * @param to Unit direction of the pull.
     * @param strength Pull distance, or Float.MAX_VALUE when there is no target.
     */
    protected void updateRope(Vector3 from, Vector3 to, float strength)
    {
        
    }


    /**
     * Engages or disengages the grapple's collider.
     * @param engaged True to engage this grapple's collisions.
     */
    protected void setEngaged(boolean engaged)
    {
        getColliderField().setInteractive(engaged);
        if (!engaged)
        {
            SceneObject component = getTarget();
            if (component != null)
            {
                // reset the target's transform
                Transform paint = component.ensurePaint();
                paint.resetIdentity();
            }
        }
    }


	@Override
	public boolean supportsAction(int type)
	{
		return (type == 3 || type == 4);
	}


	@Override
	public int handleAction(
			SceneObject source,
			int actionType)
	{
		if (actionType == 3)
		{
			setPulling(true);
		}
		else if (actionType == 4)
		{
			setPulling(false);
		}
		// Returns 1 for every action type, including unsupported ones.
		return 1;
	}
	
	
	/**
	 * Overridden to return the scaled bounds while a target is attached, else null.
	 */
	@Override
    protected Box3 getCollisionBounds(Box3 bounds, Box3 dest)
	{
        // With no target the passed dest is ignored and null is returned.
        if (getTarget() == null)
        {
            dest = null;
        }
        else 
        {
            dest.setFromRect(worldBounds);
        }
		return dest;
	}


	void setPulling(boolean pulling)
	{
		// Acts only on change, so a repeated action 3 or 4 does not notify again.
		if (attached != pulling)
		{
			attached = pulling;
			
			// now tell the building/component that it has been grabbed.
			Actor component = getTarget();
            
            if (component != null)
            {
                GuidedLauncher off = getPuller();
                // The transform is cleared before notifying, so the listener and the host see the
                // component untransformed.
                if (!pulling)
                {
                    // remove any transforms
                    Transform paint = component.ensurePaint();
                    paint.resetIdentity();
                }
                // listener first, then host
                if (component instanceof LaunchListener)
                    ((LaunchListener)component).grabChanged(off, component, pulling);
                ((AbstractBuilding)getOwner()).onComponentGrabbed(off, component, pulling);
            }
            // These are reset on every change, even with no target.
            lastStrength = 0;
            released = false;
            if (soundId != 0)
                getOwner().getSoundPlayer().stop(1, soundId);
            soundId = 0;
		}
	}
	

	/**
	 * Size the physics bounds of this grapple.
	 */
	public void setBounds(Rectangle abs)
	{
		bounds2.set(abs);
		// bounds2 keeps the unscaled bounds, and worldBounds drops any earlier scale.
		worldBounds.set(bounds2);
	}
	

	/**
	 * Scale the physics bounds of this grapple.
	 */
	protected void scaleBounds(float scale)
	{
		// Scaling starts from the unscaled bounds each time, so two calls with 2 give 2x, not 4x.
		worldBounds.set(bounds2);
		worldBounds.scale(scale, scale);
		requestRedraw();
		invalidate();
	}
	
	protected void drawUnder(ObjectArray queue)
    {
        
    }


    /**
     * Hook for subclasses to queue additional meshes.
     * @param queue The queue to add to.
     */
    protected void drawOver(ObjectArray queue)
    {
        
    }
}
