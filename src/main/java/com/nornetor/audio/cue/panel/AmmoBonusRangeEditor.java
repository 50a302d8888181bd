package com.nornetor.audio.cue.panel;

import com.nornetor.property.PropertyMap;
import com.nornetor.audio.cue.BaseVehicle;
import com.nornetor.game.ui.ScoreGradeList;
import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.ab.tool.SceneContext;
import com.nornetor.c.aj.format.IntRangeFormat;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;

/**
 * The Class AmmoBonusRangeEditor.
 */
public class AmmoBonusRangeEditor extends ScoreGradeList {

  /** The min bonus editor. */
  private SelectableNode minBonusEditor;

  /** The max bonus editor. */
  private SelectableNode maxBonusEditor;

  /** The min speed editor. */
  private SelectableNode minSpeedEditor;

  /** The max speed editor. */
  private SelectableNode maxSpeedEditor;

  /** The lower bound. */
  private int lowerBound = 0;

  /** The upper bound. */
  private int upperBound = 10;

  /** The min offset. */
  private float minOffset = 0f;

  /** The scale. */
  private float scale = .5f;

  /** The default value. */
  private int defaultValue = 11;

  /** The ready. */
  private boolean ready = false;

  /**
   * Instantiates a new ammo bonus range editor.
   *
   * @param kind the kind
   * @param id the id
   * @param flags the flags
   * @param context the context
   */
  public AmmoBonusRangeEditor(WidgetFactory kind, int id, int flags,
      SceneContext context) {
    super(kind, id, flags, context);
  }

  /**
   * Builds the controls.
   */
  @Override
  public void createContent() {
    super.createContent();
    getWidgetFactory();
    PropertyMap p = ((BaseVehicle) getModel()).getProperties();

    minBonusEditor = createBonusField("NumAmmoRemainingBonusMin",
        p.getInt("ammoRemainingBonusNumMin"));
    maxBonusEditor = createBonusField("NumAmmoRemainingBonusMax",
        p.getInt("ammoRemainingBonusNumMax"));

  }

  /**
   * Creates the bonus field.
   *
   * @param label the label
   * @param value the value
   * @return the selectable node
   */
  private SelectableNode createBonusField(String label, int value) {
    SelectableNode node;
    // The last argument is the number of selectable values: 0..10 gives 11 values, one per
    // integer.
    IntRangeFormat fmt = new IntRangeFormat(label + " %0",
        lowerBound, upperBound, upperBound - lowerBound + 1);
    node = createEntry(fmt);
    node.addFlags(8388608);
    // A stored value outside the range is clamped for display, e.g. 14 shows as 10, and it stays
    // clamped until an edit writes it back.
    node.setValue(MathUtil.clamp(value, lowerBound, upperBound));
    addItem(node);
    return node;
  }

  /**
   * Handle command.
   *
   * @param node the node
   * @return true, if successful
   */
  @Override
  protected boolean handleEdgeClick(SceneNode node) {
    // The base list gets the first chance at the command; only commands it leaves unhandled are
    // checked here.
    boolean ev = super.handleEdgeClick(node);
    if (!ev) {
      BaseVehicle w = (BaseVehicle) getModel();

      // Keeps min <= max: raising the minimum past the maximum pulls the maximum up with it.
      if (node == minBonusEditor) {
        int min = minBonusEditor.getValue();
        if (min > maxBonusEditor.getValue()) {
          maxBonusEditor.setValue(min);
        }
        ev = true;
      }

      // Lowering the maximum below the minimum pulls the minimum down with it.
      if (node == maxBonusEditor) {
        int max = maxBonusEditor.getValue();
        if (max < minBonusEditor.getValue()) {
          minBonusEditor.setValue(max);
        }
        ev = true;
      }

      // The speed pair follows the same ordering rule as the bonus pair.
      if (node == minSpeedEditor) {
        float minSpeed = minSpeedEditor.getFloat();

        if (minSpeed > maxSpeedEditor.getFloat()) {
          maxSpeedEditor.setFromFloat(minSpeed);
        }
        ev = true;
      }

      if (node == maxSpeedEditor) {
        float maxSpeed = maxSpeedEditor.getFloat();

        if (maxSpeed < minSpeedEditor.getFloat()) {
          minSpeedEditor.setFromFloat(maxSpeed);
        }
        ev = true;
      }

      // Runs only when one of these fields took the command; both bonus values are written
      // together, so the model receives the adjusted pair.
      if (ev) {
        applyRange();
      }
    }
    return ev;
  }

  /**
   * Apply range.
   */
  protected void applyRange() {
    ((BaseVehicle) getModel()).setAmmoBonus(
        minBonusEditor.getValue(),
        maxBonusEditor.getValue(),
        minOffset, scale);
  }
}
