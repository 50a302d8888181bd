/*
 * Edits the owner actor's path-follow and rotate behaviors through list entries. createContent
 * reads existing behaviors with autoCreate false and adds the entries only for an actor whose
 * rigid body config type is 2. handleEdgeClick looks the behaviors up with autoCreate true before
 * it writes to them. The path picker makes this object the PartScene visitor, and visit2 then
 * takes the picked node's name as the path id when the node's type is 20003.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.c.l.effect.Actor;
import com.nornetor.c.l.effect.PathFollowAction;
import com.nornetor.c.l.effect.RotateAction;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.simulation.RigidBody;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.NodeVisitor;
import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.tag.TagNamer;
import com.nornetor.c.aj.format.FloatRangeFormat;
import com.nornetor.c.aj.format.IntArrayFormat;
import com.nornetor.c.aj.format.IntRangeFormat;
import com.nornetor.c.aj.format.TableFormat;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;

/**
 * The Class PathFollowEditor.
 */
public class PathFollowEditor extends StatusWidget implements NodeVisitor {

  /** The path picker. */
  private SelectableNode pathPicker;

  /** The path name field. */
  private SelectableNode pathNameField;

  /** The speed field. */
  private SelectableNode speedField;

  /** The offset field. */
  private SelectableNode offsetField;

  /** The rotate enabled field. */
  private SelectableNode rotateEnabledField;

  /** The rotate speed field. */
  private SelectableNode rotateSpeedField;

  /**
   * Instantiates a new path follow editor.
   *
   * @param kind the kind
   * @param id the id
   * @param flags the flags
   * @param context the context
   */
  public PathFollowEditor(WidgetFactory kind, int id, int flags,
      SceneContext context) {
    super(kind, id, flags, context);
  }

  /**
   * Finds the path follow action.
   *
   * @param autoCreate the auto create
   * @return the path follow action
   */
  protected final PathFollowAction findPathFollow(boolean autoCreate) {
    // Both finders take autoCreate: false when only reading values for display, true from the
    // click handlers just before writing.
    return (PathFollowAction) (getOwnerState()).findBehavior("PATH_FOLLOW",
        autoCreate);
  }

  /**
   * Find rotate.
   *
   * @param autoCreate the auto create
   * @return the rotate action
   */
  protected final RotateAction findRotate(boolean autoCreate) {
    return (RotateAction) (getOwnerState()).findBehavior("ROTATE",
        autoCreate);
  }

  /**
   * Builds the controls.
   */
  @Override
  public void createContent() {
    super.createContent();
    TagNamer n = getWidgetFactory().getTagNamer();
    // The picker starts empty; its text is set from formatPick once an actor qualifies.
    pathPicker = createEntry(ValueFormat.EMPTY);
    pathNameField = createEntry(new TableFormat(n,
        n.tagName(1819242352) + " : %0", tokens));
    // Speed runs 1..50 in steps of 1; offset runs 0..1 in 101 values, which is steps of 0.01.
    speedField = createEntry(new FloatRangeFormat("Speed : %0", 1f, 50f, 50));
    offsetField = createEntry(new FloatRangeFormat("Offset : %0", 0f, 1f, 101));

    rotateEnabledField = createEntry(new IntArrayFormat(n, colorKeys));
    // 145 values across 0..720 gives steps of 5 deg/s.
    rotateSpeedField = createEntry(new IntRangeFormat(
        "Rotation (degrees/sec) : %0", 0, 720, 145));

    Actor item = getOwnerState();
    if (item != null) {
      RigidBody body = item.getBody();
      if (body != null && body.getConfig().type == 2) {

        PathFollowAction action = findPathFollow(false);
        String id = null;
        boolean looping = false;
        float speed = 0;
        float offset = 0;
        if (action != null) {
          id = action.getPathId();
          looping = action.isLooping();
          // Speed is shown in world units: a stored 320 at 32 pixels per unit shows as 10. The
          // speed handler multiplies by the same factor to store it back.
          speed = action.getSpeed() / getPhysicsWorld().getPixelsPerUnit();
          offset = action.getStartOffset();
        }

        pathPicker.setFormat(new TextFormat(formatPick("Path", id)));
        pathNameField.setSize(looping ? 1 : 0);
        speedField.setFromFloat(speed);
        offsetField.setFromFloat(offset);
        initTransform();
        addItem(pathPicker);
        addItem(pathNameField);
        addItem(speedField);
        addItem(offsetField);

        RotateAction ra = findRotate(false);
        int sizeR = 0;
        float speedR = 0;
        if (ra != null) {
          sizeR = ra.getTurns();
          speedR = ra.getAngle();
        }
        // radians to degrees per second, in steps of 5
        int speedD = (int) MathUtil.round((int) (speedR * 57.295776F) / 5.0F);
        // The turn count is used directly as the selection index of the two-entry colorKeys
        // format.
        rotateEnabledField.setSize(sizeR);
        // The step index is clamped to 0..145; an angle of 1 gives (int)57.29 = 57, then 57 / 5 =
        // 11.4, rounded to 11.
        rotateSpeedField.setSize(MathUtil.clamp(speedD, 0, 145));
        initTransform();
        addItem(rotateEnabledField);
        addItem(rotateSpeedField);
      }
    }
  }

  /** The color keys. */
  private final int colorKeys[] = {
      1667460207, 1668050787,
  };

  /**
   * Handle command.
   *
   * @param node the item
   * @return true, if successful
   */
  @Override
  protected boolean handleEdgeClick(SceneNode node) {
    boolean selectHandled;
    selectHandled = super.handleEdgeClick(node);
    if (!selectHandled) {
      if (node == pathPicker) {
        // The picked node comes back through visit2 because this editor is registered as the
        // visitor.
        PartScene picker = getPartScene();
        picker.reset();
        picker.setVisitor((NodeVisitor) this);
        selectHandled = true;
      } else if (node == pathNameField) {
        PathFollowAction constraint = findPathFollow(true);

        int state = pathNameField.getSize();

        // A non-zero selection index turns looping on.
        constraint.setLooping(state != 0);
        selectHandled = true;
      } else if (node == speedField) {
        PathFollowAction constraint = findPathFollow(true);
        constraint.setSpeed(
            speedField.getFloat() * getPhysicsWorld().getPixelsPerUnit());
        selectHandled = true;
      } else if (node == offsetField) {
        PathFollowAction entity = findPathFollow(true);

        float offset = offsetField.getFloat();
        entity.setStartOffset(offset);
        // advance runs after the new start offset is stored, so it sees the updated value.
        entity.advance();

        selectHandled = true;
      } else if (node == rotateEnabledField) {
        RotateAction action = findRotate(true);
        int speed = rotateEnabledField.getSize();
        action.setTurns(speed);

        selectHandled = true;
      } else if (node == rotateSpeedField) {
        RotateAction action = findRotate(true);
        // The degree value is converted to radians, so 90 gives about 1.5708.
        action.setAngle(rotateSpeedField.getValue() * 0.017453292F);

        selectHandled = true;
      }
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
    // Nodes of any other type are ignored, and the current path id stays as it is.
    if (target.getType() == 20003) {
      findPathFollow(true).setPathId(target.getName());
    }
  }
}
