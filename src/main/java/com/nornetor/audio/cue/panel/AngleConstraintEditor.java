/*
 * Edits a revolute joint's angle limits and motor settings with six list entries placed after the
 * main and attachment pickers that the superclass builds. createContent creates the entries, seeds
 * them from the joint returned by getPairJoint, and adds them to the list only when that joint
 * exists. handleEdgeClick matches the clicked node by identity against these fields and writes the
 * changed value straight back to the joint. Limits and motor speed pass through setAngle/getAngle,
 * while torque is stored as a plain float.
 */
package com.nornetor.audio.cue.panel;

import com.nornetor.c.l.effect.RevoluteJointEntity;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.tag.TagNamer;
import com.nornetor.c.aj.format.FloatRangeFormat;
import com.nornetor.c.aj.format.TableFormat;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;

/**
 * The Class AngleConstraintEditor.
 */
public class AngleConstraintEditor extends PartAttachmentPicker {

  /** The angle constrained field. */
  private SelectableNode angleConstrainedField;

  /** The angle min field. */
  private SelectableNode angleMinField;

  /** The angle max field. */
  private SelectableNode angleMaxField;

  /** The motor enabled field. */
  private SelectableNode motorEnabledField;

  /** The motor speed field. */
  private SelectableNode motorSpeedField;

  /** The motor torque field. */
  private SelectableNode motorTorqueField;

  /**
   * Instantiates a new angle constraint editor.
   *
   * @param kit the kit
   * @param id the id
   * @param flags the flags
   * @param context the context
   */
  public AngleConstraintEditor(WidgetFactory kit, int id, int flags,
      SceneContext context) {
    super(kit, id, flags, context);

  }

  /**
   * Builds the controls.
   */
  @Override
  public void createContent() {
    // Runs first so the superclass's picker entries come before the joint entries in the list.
    super.createContent();
    float factor;
    TagNamer n = getWidgetFactory().getTagNamer();

    // On/off entries use a TableFormat over the inherited tokens table, and the flag is held as
    // selection index 1 or 0 through setSize/getSize.
    angleConstrainedField = createEntry(new TableFormat(n,
        "Angle Constrained : %0", tokens));

    // 361 values across -180..180 gives one-degree steps: 360 / (361 - 1) = 1.
    angleMinField = createEntry(new FloatRangeFormat("Angle Min : %0", -180f, 180f,
        361));
    angleMaxField = createEntry(new FloatRangeFormat("Angle Max : %0", -180f, 180f,
        361));

    motorEnabledField = createEntry(new TableFormat(n, "Motor enabled : %0", tokens));
    // 289 values across -720..720 gives steps of 1440 / 288 = 5 deg/s.
    motorSpeedField = createEntry(new FloatRangeFormat("Motor Speed (deg/s) : %0",
        -720f, 720f, 289));

    // The torque range grows with the building scale; a scale of 2 gives 0..1000 in 501 values,
    // which is steps of 2.
    factor = getPartScene().getBuilding().getScale();
    motorTorqueField = createEntry(new FloatRangeFormat("Motor Torque Max : %0",
        0 * factor, factor * 500, 501));

    // The cast assumes the pair joint is revolute; the entries are always created but are only
    // attached when a joint is found.
    RevoluteJointEntity entity = (RevoluteJointEntity) getPairJoint();
    if (entity != null) {
      angleConstrainedField.setSize(entity.isAngleConstrained() ? 1 : 0);
      setAngle(angleMinField, entity.getAngleMin());
      setAngle(angleMaxField, entity.getAngleMax());
      addItem(angleConstrainedField);
      addItem(angleMinField);
      addItem(angleMaxField);

      motorEnabledField.setSize(entity.isMotorEnabled() ? 1 : 0);
      setAngle(motorSpeedField, entity.getMotorSpeed());
      motorTorqueField.setFromFloat(entity.getMotorTorqueMax());
      addItem(motorEnabledField);
      addItem(motorSpeedField);
      addItem(motorTorqueField);
    }
  }

  /**
   * Handle command.
   *
   * @param node the node
   * @return true, if successful
   */
  @Override
  public boolean handleEdgeClick(SceneNode node) {
    boolean selectHandled;
    selectHandled = super.handleEdgeClick(node);
    if (!selectHandled) {
      RevoluteJointEntity entity = (RevoluteJointEntity) getPairJoint();
      // The setters below run only for this editor's own entries, which createContent adds to the
      // list only when a joint was found.
      if (node == angleConstrainedField) {
        entity.setAngleConstrained(angleConstrainedField.getSize() != 0);
        selectHandled = true;
      } else if (node == angleMinField) {
        entity.setAngleMin(getAngle(angleMinField));
        selectHandled = true;
      } else if (node == angleMaxField) {
        entity.setAngleMax(getAngle(angleMaxField));
        selectHandled = true;
      } else if (node == motorEnabledField) {
        entity.setMotorEnabled(motorEnabledField.getSize() != 0);
        selectHandled = true;
      } else if (node == motorSpeedField) {
        // Motor speed goes through getAngle, the same conversion setAngle used when seeding it.
        entity.setMotorSpeed(getAngle(motorSpeedField));
        selectHandled = true;
      } else if (node == motorTorqueField) {
        entity.setMotorTorqueMax(motorTorqueField.getFloat());
        selectHandled = true;
      }
    }
    // False means neither the superclass nor this class recognised the node.
    return selectHandled;
  }
}
