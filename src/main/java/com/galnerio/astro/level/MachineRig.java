/*
 * Builds the sprite tree for a machine and picks its frames. Frame bases come from the row, and
 * setActive and setAlphaFromRatio add to them. onDepthChanged turns the arms from the joint angles
 * of the enclosing MachineActor and swings the arm group on a 1000-unit cycle. flagJoint holds the
 * indicator taken out of the arm group between setFlagAttached(false) and setFlagAttached(true).
 */
package com.galnerio.astro.level;

import com.galnerio.fling.game.FadingSprite;
import com.nornetor.c.scene.GameWorld;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.graphics.sprite.Renderable;
import com.nornetor.graphics.sprite.StyledSprite;
import com.nornetor.core.util.ObjectCopier;

/**
 * Child slots: 0 body, 1 left arm, 2 right arm, 3 slot, and 4 scene node 2 (armGroup), which holds
 * indicator and arm. The other methods reach parts by these numbers.
 */
public class MachineRig extends FadingSprite {
  /**
   * Null while the indicator is in place, and holds it while it is taken out.
   */
  private SceneNode flagJoint;

  public MachineRig(GameWorld scene, int type, int variant, StyledSprite body, StyledSprite slot, StyledSprite arm, IndicatorNode indicator, StyledSprite leftArm,
                    StyledSprite rightArm) {
    super(scene, type, variant);
    setFlag(5, false);
    SceneNode armGroup = scene.createDefaultEntity(2);
    armGroup.setFlagMask(2, 128);
    // The indicator becomes child 0 of the arm group and the arm child 1, the slots that setActive
    // and setFlagAttached read.
    armGroup.ensurePaint().setTranslationXYZ(MachineActor.hatBaseZ, MachineActor.toolScale, 0f);
    indicator.ensurePaint().setTranslationXYZ(MachineActor.toolBaseX, MachineActor.toolBaseY, 0f);
    armGroup.setChild(0, indicator);
    armGroup.setChild(1, arm);
    leftArm.ensurePaint().setTranslationXYZ(-MachineActor.armOffsetX, MachineActor.armOffsetY, 0.0f);
    rightArm.ensurePaint().setTranslationXYZ(+MachineActor.armOffsetX, MachineActor.armOffsetY, 0.0f);
    // Frames are multiples of the variant (row): slot 2, arm 4, legs 1. setActive and
    // setAlphaFromRatio add to these bases, so variant 3 gives arm frames 12 to 15.
    slot.setFrame(getSlotOffset());
    arm.setFrame(getArmOffset());
    indicator.getPrimaryNode().setFrame(getLegOffsetA());
    leftArm.setFrame(getLegOffsetB());
    rightArm.setFrame(getLegOffsetB());
    setChild(0, body);
    setChild(3, slot);
    setChild(4, armGroup);
    setChild(1, leftArm);
    setChild(2, rightArm);
  }

  public MachineRig(MachineRig copy) {
    super(copy);
    this.flagJoint = (SceneNode) ObjectCopier.copyOf(copy.flagJoint);
  }

  @Override
  public Object copy() {
    return new MachineRig(this);
  }

  @Override
  public void dispose() {
    // Puts a held indicator back first, so the arm group holds it again when super.dispose runs.
    if( flagJoint != null ) {
      setFlagAttached(true);
    }
    super.dispose();
  }

  private int getSlotOffset() {
    // Variant 3 gives slot frame 6, and 7 once faded.
    return row * 2;
  }

  private int getArmOffset() {
    return row * 4;
  }

  private int getLegOffsetA() {
    // Both leg offsets are simply the row, so variant 3 gives frame 3.
    return row * 1;
  }

  private int getLegOffsetB() {
    return row * 1;
  }

  // Detaching keeps the removed child so it can be put back later.
  protected void setFlagAttached(boolean value) {
    if( value ) {
      // Only a held node is put back; the child that setChild hands back is dropped.
      if( flagJoint != null ) {
        flagJoint = getChildSlot(4).setChild(0, flagJoint);
        flagJoint = null;
      }
    }
    else if( flagJoint == null ) {
      // The child that setChild replaces is kept, and the null check stops a second detach from
      // overwriting the held node with null.
      flagJoint = getChildSlot(4).setChild(0, (SceneNode) null);
    }
  }

  @Override
  public void setActive(boolean active) {
    // Active adds 1 and faded adds 2: with variant 3, active and faded gives 12 + 1 + 2 = 15.
    int i = (getArmOffset() + (active ? 1 : 0));
    ((Renderable) getChildSlot(4).getChildSlot(1)).setFrame(isFaded() ? i + 2 : i);
  }

  @Override
  public void setAlphaFromRatio(float y, float z, float x) {
    super.setAlphaFromRatio(y, z, x);
    if( isFaded() ) {
      Renderable slotSprite = (Renderable) getChildSlot(3);
      Renderable armSprite = (Renderable) getChildSlot(4).getChildSlot(1);
      // Faded frames: variant 3 gives slot 6 + 1 = 7 and arm 12 + 2 = 14, and each is set only if
      // it differs from the sprite's current value.
      int i = getSlotOffset() + 1;
      int i2 = getArmOffset() + 2;
      if( slotSprite.getHeight() != i ) slotSprite.setFrame(i);
      if( armSprite.getHeight() != i2 ) armSprite.setFrame(i2);
    }
  }

  @Override
  protected void onDepthChanged(int time) {
    super.onDepthChanged(time);
    // The enclosing layer is cast to MachineActor, so this rig must sit inside one.
    MachineActor machine = (MachineActor) findContainerLayer();
    // State time mod 1000 becomes an angle from 0 to 2π, and its cosine is scaled by 0.117809735,
    // so time 0 gives 0.1178 and time 250 gives 0.
    float swing = (float) Math.cos((float) (getStateTime() % 1000) / 1000 * (float) Math.PI * 2) * 0.117809735f;
    if( machine.jointL != null ) {
      // The left arm follows its joint angle, offset by -1.2217305, and the right one below by
      // +1.2217305; an arm with no joint is set to zero.
      getChildSlot(1).ensurePaint().setAxisScale(2, machine.jointL.getAngle() - 1.2217305f);
    }
    else {
      getChildSlot(1).ensurePaint().setAxisScale(2, -0f);
    }
    if( machine.jointR != null ) {
      getChildSlot(2).ensurePaint().setAxisScale(2, machine.jointR.getAngle() + 1.2217305f);
    }
    else {
      getChildSlot(2).ensurePaint().setAxisScale(2, 0f);
    }
    getChildSlot(4).ensurePaint().setAxisScale(2, swing);
  }
}
