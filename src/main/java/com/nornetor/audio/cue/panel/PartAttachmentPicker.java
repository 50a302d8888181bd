package com.nornetor.audio.cue.panel;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.Entity;
import com.nornetor.c.l.effect.PairJointEntity;
import com.nornetor.c.q.simulation.Behavior;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.NodeVisitor;
import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.ui.list.WidgetFactory;

/**
 * The Class PartAttachmentPicker.
 */
public abstract class PartAttachmentPicker extends PartPicker implements
    NodeVisitor {

  /**
   * Instantiates a new part attachment picker.
   *
   * @param kit the kit
   * @param id the id
   * @param flags the flags
   * @param context the context
   */
  public PartAttachmentPicker(WidgetFactory kit, int id, int flags,
      SceneContext context) {
    super(kit, id, flags, context);
  }

  /**
   * Bind part.
   *
   * @param part the part
   * @param index the index
   */
  @Override
  protected void bindPart(SceneNode part, int index) {
    // Only Actors with a body are accepted; other picks are ignored.
    if (part instanceof Actor) {
      if (part.getEffects() != null) {
        PairJointEntity entity = getPairJoint();
        int slot = Behavior.slotOf(index);
        if (entity.getPart(slot) == part) {
          // clear the other slot if it already holds this part
          entity.setPart(slot, (Entity) null);
        }
        // Set after the clear above, so the same actor never ends up in both slots.
        entity.setActor(index, (Actor) part);
      }
    }
  }
}
