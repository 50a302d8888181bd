package com.nornetor.c.ab.tool;

import com.nornetor.c.scene.SceneNode;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.social.ButtonGroup;

public abstract class BaseNode extends ButtonGroup {
  private int depth = 0;
  private final AbstractSelectionTool scene;

  public BaseNode(WidgetFactory builder, int x, int y, SceneContext creator) {
    super(builder, x, y, creator);
    // creator must be non-null; its tool is captured once here.
    scene = creator.scene;
  }
  
  protected final AbstractSelectionTool getScene() {
    return scene;
  }

  /**
   * Stores depth only; nothing is looked up or returned.
   */
  public void setTargetDepth(int depth) {
    this.depth = depth;
  }

  protected int getDepth() {
    return depth;
  }

  /**
   * The children are built through createContent.
   */
  @Override
  public void buildChildren() {
    createContent();
  }

  public void createContent() {
    super.buildChildren();
  }

  /**
   * Clicks reach subclasses through onActivate.
   */
  @Override
  protected boolean handleEdgeClick(SceneNode entity) {
    return onActivate(entity);
  }

  /**
   * Handles an activated item; true when it was used.
   */
  protected boolean onActivate(SceneNode cursor) {
    return handleEvent(cursor);
  }

  /**
   * True when the activated item was used; by default the group's own click handling decides.
   */
  protected boolean handleEvent(SceneNode cursor) {
    return super.handleEdgeClick(cursor);
  }
}
