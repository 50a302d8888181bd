/*
 * Text panel that stores a SizeListener target and one scratch vector. setSizeListener goes
 * through setTarget, so subclass overrides apply. getScratchPoint and getOffset return the same
 * mutable vector.
 */
package com.nornetor.c.ab.tool;

import com.nornetor.math.vector.Vector3;
import com.nornetor.input.event.SizeListener;
import com.nornetor.ui.list.TextPanel;
import com.nornetor.ui.list.WidgetFactory;

abstract public class TrackedNode extends TextPanel {
  private SizeListener target;
  private Vector3 scratchPoint = new Vector3();

  public TrackedNode(WidgetFactory factory) {
    super(factory);
  }

  /**
   * 
   * @param restore
   *            The listener to track
   */
  public void setTarget(SizeListener restore) {
    target = restore;
  }

  public final void setSizeListener(SizeListener restore) {
    setTarget(restore);
  }

  protected final SizeListener getTarget() {
    return target;
  }

  public final Vector3 getScratchPoint() {
    return scratchPoint;
  }

  public final Vector3 getOffset() {
    return scratchPoint;
  }
}
