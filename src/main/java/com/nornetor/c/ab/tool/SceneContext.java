/*
 * Holder that carries the selection tool to the widgets built from it; copies share the same tool
 * reference.
 */
package com.nornetor.c.ab.tool;

import com.nornetor.ui.list.Holder;

public class SceneContext extends Holder {
  public final AbstractSelectionTool scene;
  
  public SceneContext(AbstractSelectionTool scene) {
    this.scene = scene;
  }
  
  public SceneContext(SceneContext p) {
    super(p);
    scene = p.scene;
  }
  
  @Override
  public Object copy() {
    return new SceneContext(this);
  }
}
