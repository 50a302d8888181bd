package com.nornetor.audio.cue.panel;

import com.nornetor.c.l.effect.PairJointEntity;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.NodeVisitor;
import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;

/**
 * The Class PartPicker.
 */
public abstract class PartPicker extends EntityControlsBase implements
    NodeVisitor {

  /** The main picker. */
  private SelectableNode mainPicker;

  /** The attachment picker. */
  private SelectableNode attachmentPicker;

  /** The pick index. */
  private int pickIndex;

  /**
   * Instantiates a new part picker.
   *
   * @param kit the kit
   * @param id the id
   * @param flags the flags
   * @param context the context
   */
  public PartPicker(WidgetFactory kit, int id, int flags,
      SceneContext context) {
    super(kit, id, flags, context);
  }

  /**
   * Builds the controls.
   */
  @Override
  public void createContent() {
    super.createContent();
    // Labels start with no part id; the rows are only added when a pair joint exists.
    mainPicker = createEntry(new TextFormat(pickLabel(null, 0)));
    attachmentPicker = createEntry(new TextFormat(pickLabel(null, 1)));

    PairJointEntity entity = getPairJoint();
    if (entity != null) {
      mainPicker.setFormat(new TextFormat(pickLabel(entity, 0)));
      attachmentPicker.setFormat(new TextFormat(pickLabel(entity,
          1)));
      addItem(mainPicker);
      addItem(attachmentPicker);
    }
  }

  /**
   * Gets the pair joint.
   *
   * @return the pair joint entity
   */
  protected final PairJointEntity getPairJoint() {
    // The entity is cast without a check, so it must be a PairJointEntity or null.
    return (PairJointEntity) getEntity();
  }

  /**
   * Handle command.
   *
   * @param node the item
   * @return true, if successful
   */
  @Override
  public boolean handleEdgeClick(SceneNode node) {
    boolean selectHandled;
    selectHandled = super.handleEdgeClick(node);
    // Both pickers share one pick flow; pickIndex records which slot, 0 main or 1 attachment, the
    // next pick fills.
    if (!selectHandled && (node == mainPicker || node == attachmentPicker)) {
      PartScene picker = getPartScene();
      picker.reset();
      picker.setLayerIndex(0);
      picker.setVisitor((NodeVisitor) this);
      pickIndex = (node != mainPicker ? 1 : 0);
      selectHandled = true;
    }
    return selectHandled;
  }

  /**
   * Visit2.
   *
   * @param target the target
   */
  @Override
  public void visit2(SceneNode target) {
    PairJointEntity pj = getPairJoint();
    // Picking the part already in the slot does nothing.
    if (pj.getPart(pickIndex) != target) {
      bindPart(target, pickIndex);
    }
  }

  /**
   * Bind part.
   *
   * @param target the target
   * @param partIndex the part index
   */
  protected abstract void bindPart(SceneNode target, int partIndex);

  /**
   * Pick label.
   *
   * @param entity the entity
   * @param index the index
   * @return the string
   */
  private String pickLabel(PairJointEntity entity, int index) {
    String partId = null;
    if (entity != null) {
      partId = entity.getPartId(index);
    }
    return joinLabel(index == 0 ? "Pick Main" : "Pick Attachment", partId);
  }
}
