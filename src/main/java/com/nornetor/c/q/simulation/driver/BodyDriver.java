package com.nornetor.c.q.simulation.driver;

import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.simulation.Body;
import com.nornetor.c.q.simulation.Limit;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.scene.SceneNode;

/**
 * Interprets simulator output and applies it.
 */
public abstract class BodyDriver extends RigidBody {
  
  public BodyDriver (Limit limit) {
    super (limit);
  }
  
  
  public BodyDriver (RigidBody parent) {
    super (parent);
  }
  

  @Override
  protected final void applyBody (Body body) {
    // Applies only when isActive returns false.
    if (!isActive ()) {
      // body must be a Trajectory or the cast throws. A SceneNode in userData gets its paint
      // applied after the body, then its effects.
      applyJoint ((Trajectory) body); 
      
      if (userData instanceof SceneNode) {
        SceneNode visual = (SceneNode) userData; 
        applyJoint (visual.getPaint ());
        visual.applyEffects ();
      }
    }
  }

  
  @Override
  public final void onBoundsChanged (Box3 output) {
    super.onBoundsChanged (output);
    // Runs after the superclass update; the listener must be a Trajectory.
    applyJoint ((Trajectory) getListener ());
  }
  

  /**
   * Applies the given trajectory.
   * 
   * @param trajectory Trajectory to apply
   */
  protected abstract void applyJoint (Trajectory trajectory);
  
  
  /**
   * When true, applyBody does nothing.
   * 
   * @return Whether applying is skipped
   */
  protected abstract boolean isActive ();
}
