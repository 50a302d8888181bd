package com.nornetor.audio.cue.panel;

import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.c.l.effect.Actor;
import com.nornetor.ui.list.WidgetFactory;

/**
 * Editor controls for an actor: its status rows and its path follow and rotate settings.
 */
public class ActorControls extends PathFollowEditor {

  public ActorControls(WidgetFactory factory, int width, int height,
      SceneContext context) {
    super(factory, width, height, context);
  }

  public void setActor(Actor actor) {
    setSourceEntity(actor);
  }
}
