/*
 * Base for option groups whose overlay is an OptionPanel holding a gapped item list and an icon
 * sprite. Subclasses build rows with createEntry, which gives each SelectableNode a label-font
 * style, a flagged collider and this group as listener, so clicks come back through
 * handleEdgeClick and onActivate. setAngle and getAngle keep an angle in radians stored as the
 * item's degrees.
 */
package com.nornetor.c.ab.tool;

import com.nornetor.graphics.sprite.TextSprite;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.ui.list.ItemWidget;
import com.nornetor.core.ui.list.OptionPanel;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.StyleState;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.scene.Entity;

public class Joint extends BaseNode {
  public Joint(WidgetFactory factory, int x, int y, SceneContext creator) {
    super(factory, x, y, creator);
    setFlags(3, 0x10);
    setPadding(503, 3);
  }

  @Override
  protected SceneNode createOverlay() {
    WidgetFactory factory = getWidgetFactory();

    OptionPanel e = (OptionPanel) factory.create(511);

    // Add property options
    ItemWidget options = factory.createListWithGap(0, 0, 1, 0);

    TextSprite icon = factory.createTextSprite();
    icon.setFormatterAndFont(ValueFormat.EMPTY, factory.getFont(iconSlot));
    icon.paintSize(0, accentColor);

    e.setOptions(options);
    e.setIcon(icon);

    return e;
  }
  
  /**
   * Sends the node to the scene tool's item stack rather than adding it to this group.
   */
  protected void addChild2(SceneNode node) {
    getScene().pushItem(node);
  }

  protected void initTransform() {
    WidgetFactory factory = getWidgetFactory();
    TextSprite label = factory.createTextSprite();
    label.setFormatterAndFont(ValueFormat.SPACE, factory.getFont(labelSlot));
    addItem(label);
  }

  protected SelectableNode createEntry(ValueFormat format) {
    StyleState style = new StyleState(format, getWidgetFactory().getFont(labelSlot), 36); 
    SelectableNode item = getWidgetFactory().createItem(5, style);
    Entity collider = item.getColliderField();
    collider.setFilterMode(-2147483647);
    collider.setFlagged(true);
    item.setListener(this);
    return item;
  }

  final protected void setAngle(SelectableNode item, float angle) {
    // 57.295776 is 180/pi, so 1 radian is stored as about 57.3 degrees; getAngle multiplies by
    // pi/180 to undo it.
    item.setDegrees(57.295776F * angle);
  }

  final protected float getAngle(SelectableNode item) {
    return 0.017453292F * item.getDegrees();
  }
}
