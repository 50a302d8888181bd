package com.nornetor.audio.cue.panel;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.Entity;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.ui.list.WidgetFactory;

/**
 * The Class AttachmentPicker.
 */
public class AttachmentPicker extends PartPicker {

  /**
   * Instantiates a new attachment picker.
   *
   * @param kind the kind
   * @param id the id
   * @param flags the flags
   * @param context the context
   */
  public AttachmentPicker(WidgetFactory kind, int id, int flags,
      SceneContext context) {
    super(kind, id, flags, context);
  }

  /**
   * Bind part.
   *
   * @param part the part
   * @param index the index
   */
  @Override
  protected void bindPart(SceneNode part, int index) {
    if (part instanceof Entity) {
      boolean isActor = part instanceof Actor;
      // Slot 0 accepts only an Actor with a body, and slot 1 only a non-Actor entity; other picks
      // are ignored.
      if ((index == 0 && isActor && part.getEffects() != null)
          || (index == 1 && !isActor)) {
        getPairJoint().setPart(index, (Entity) part);
      }
    }
  }

}
