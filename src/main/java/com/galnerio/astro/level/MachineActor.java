/*
 * Actor that carries an optional hat and left and right tools on a MachineRig. A new tool gets its
 * own joint at the arm offsets, replacing any earlier one, and the rig reads the joint angles each
 * frame to pose its arms. Parts are connected to the physics only while a body exists: attachPart
 * does this for later changes and setBody for parts set earlier. saveState writes only the parts
 * present, and loadState brings them back through setHat and setTool, which rebuilds the joints.
 */
package com.galnerio.astro.level;

import com.nornetor.audio.cue.SoundedSprite;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.BuoyantEntity;
import com.nornetor.c.l.effect.DisplayParams;
import com.nornetor.c.l.effect.GameEntityFactory;
import com.nornetor.c.q.simulation.Body;
import com.nornetor.c.q.simulation.TargetBehavior;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.property.PropertyAccess;
import com.nornetor.property.PropertyReader;
import com.nornetor.core.util.ObjectCopier;

public class MachineActor extends SoundedSprite {
  /**
   * Shared with MachineRig, which reads these values for its arm group, indicator and arm
   * positions, and the joints below use the same arm offsets.
   */
  protected static float hatBaseX = 0;
  protected static float hatBaseY = 2;
  protected static float hatBaseZ = 0;
  protected static float toolScale = 1.05f;
  protected static float toolBaseX = 0;
  protected static float toolBaseY = 0.725f;
  protected static float armOffsetX = 0.5f;
  protected static float armOffsetY = 0.450f;
  protected static float armSwingAngle = 0.8f;
  protected static float armBaseAngle = 0f;
  /**
   * Package-private so that MachineRig can read the angles; null while the side has no tool.
   */
  TargetBehavior jointL;
  TargetBehavior jointR;
  private Actor hat;
  private Actor toolL;
  private Actor toolR;

  public MachineActor(GameEntityFactory factory, int instanceId, int kindId, DisplayParams params, MachineRig rig) {
    super(factory, instanceId, kindId, params, rig);
  }

  /**
   * Only the parts are copied; the joints stay null until setTool runs on the copy.
   */
  public MachineActor(MachineActor copy) {
    super(copy);
    hat = (Actor) ObjectCopier.copyOf(copy.hat);
    toolL = (Actor) ObjectCopier.copyOf(copy.toolL);
    toolR = (Actor) ObjectCopier.copyOf(copy.toolR);
  }

  @Override
  public Object copy() {
    return new MachineActor(this);
  }

  private MachineRig getMachine() {
    return (MachineRig) getMainPart();
  }

  // Detaches the old part and connects the new one, but only while a body exists.
  private Actor attachPart(Actor part, Actor newpart) {
    BuoyantEntity entity = getPhysicsEntity();
    SceneNode n = entity.getPrimaryPart();
    Body body = getActorBody().getBody();
    // With no body only the field changes; setBody connects the stored parts once a body arrives.
    if( part != null && body != null ) {
      entity.attachPartTo(n, part);
    }
    if( newpart != null && body != null ) {
      entity.connectBodies(n, newpart);
    }
    // Returned so the caller stores the new part even when nothing was connected.
    return newpart;
  }

  public void setHat(Actor hat) {
    this.hat = attachPart(this.hat, hat);
  }

  public Actor getHat() {
    return hat;
  }

  /**
   * Ord 0 is the left side; any other value is the right.
   */
  public void setTool(int ord, Actor tool) {
    if( ord == 0 ) {
      // The old joint is disabled and dropped before the part is swapped, so no joint keeps
      // holding the old tool.
      if( jointL != null ) {
        jointL.setEnabled(false);
        jointL = null;
      }
      toolL = attachPart(toolL, tool);
      if( tool != null ) {
        // Joint placed at (-armOffsetX, armOffsetY), that is (-0.5, 0.45), with the positive swing
        // angle.
        jointL =
            getPhysicsWorld().createJoint(getActorBody(), tool.getActorBody(), -armOffsetX, armOffsetY, armSwingAngle, armBaseAngle);
        jointL.setRange(-0f, 0.52359878f);
        jointL.configure(0.7853982f, 3f, 1);
        jointL.setEnabled(true);
      }
    }
    else {
      if( jointR != null ) {
        jointR.setEnabled(false);
        jointR = null;
      }
      toolR = attachPart(toolR, tool);
      if( tool != null ) {
        // Mirror of the left joint: the x offset, the swing angle and the range are negated.
        jointR =
            getPhysicsWorld().createJoint(getActorBody(), tool.getActorBody(), +armOffsetX, armOffsetY, -armSwingAngle, armBaseAngle);
        jointR.setRange(-0.52359878f, 0f);
        jointR.configure(0.7853982f, 3f, 0);
        jointR.setEnabled(true);
      }
    }
  }

  public Actor getTool(int ord) {
    return (ord == 0) ? toolL : toolR;
  }

  @Override
  protected void setBody(Body p) {
    // Parts set before a body existed are connected here, and the hat is first placed from the
    // actor's own paint.
    super.setBody(p);
    if( p != null ) {
      BuoyantEntity entity = getPhysicsEntity();
      SceneNode n = entity.getPrimaryPart();
      if( hat != null ) {
        Transform paint = hat.ensurePaint();
        paint.applyFrom(getPaint());
        paint.translateBy(0, hatBaseX, hatBaseY, 0f);
        entity.connectBodies(n, hat);
        // With a hat fitted the rig takes out child 0 of its arm group, which is the indicator.
        getMachine().setFlagAttached(false);
      }
      if( toolL != null )
        entity.connectBodies(n, toolL);
      if( toolR != null )
        entity.connectBodies(n, toolR);
    }
  }

  @Override
  public void notifyDamage(float ax, float ay, float az) {
    super.notifyDamage(ax, ay, az);
    // The rig fades with the actor's health.
    getMachine().setAlphaFromRatio(ax, ay, az);
  }

  @Override
  public void saveState(PropertyAccess pa) {
    super.saveState(pa);
    GameEntityFactory spawn = getFactory();
    if( hat != null ) {
      spawn.storePart(pa, "hat", hat);
    }
    if( toolL != null ) {
      spawn.storePart(pa, "toolL", toolL);
    }
    if( toolR != null ) {
      spawn.storePart(pa, "toolR", toolR);
    }
  }

  @Override
  public void loadState(PropertyReader pr) {
    // Each part goes through setHat and setTool rather than the fields, so that the parts are
    // connected and the tool joints are made again.
    super.loadState(pr);
    GameEntityFactory spawn = getFactory();
    setHat((Actor) spawn.loadPart(pr, "hat", 1));
    setTool(0, (Actor) spawn.loadPart(pr, "toolL", 1));
    setTool(1, (Actor) spawn.loadPart(pr, "toolR", 1));
  }

  @Override
  protected void onDepthChanged(int newDepth) {
    super.onDepthChanged(newDepth);
    // Clamped on every depth change while a joint exists.
    if( jointL != null )
      jointL.clampStep();
    if( jointR != null )
      jointR.clampStep();
  }
}
