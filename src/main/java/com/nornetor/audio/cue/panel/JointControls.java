package com.nornetor.audio.cue.panel;

import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.c.l.effect.PairJointEntity;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Editor controls for a joint between two parts: the main and attachment pickers.
 */
public class JointControls extends PartAttachmentPicker {

  public JointControls(WidgetFactory factory, int width, int height,
      SceneContext context) {
    super(factory, width, height, context);
  }

  public void setPartLink(PairJointEntity joint) {
    setSourceEntity(joint);
  }
}
