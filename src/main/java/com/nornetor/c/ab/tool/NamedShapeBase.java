/*
 * Grid-based button group whose items are NodeFactory widgets. Clicking one builds a node and
 * dispatches its element type, subtype and payload. They go to the CellVisitor listener if one is
 * set, otherwise to the scene tool under the name at selectedIndex. Every added item gets this
 * group as listener, and buildSnapshot records the type and subtype of a freshly built node for
 * each item.
 */
package com.nornetor.c.ab.tool;

import com.nornetor.c.lookup.CellVisitor;
import com.nornetor.c.lookup.PairSet;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.node.layout.GridPane;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.input.event.PointerEvent;
import com.nornetor.ui.list.WidgetFactory;

public abstract class NamedShapeBase extends BaseNode {
  private CellVisitor listener;

  private String[] names;
  private float thickness = 1;
  
  private int selectedIndex = 0;
  
  public NamedShapeBase(WidgetFactory factory, int x, int y, SceneContext creator) {
    super(factory, x, y, creator);
    setFlags(3, 0x50);
  }

  public void setThickness(float diameter) {
    this.thickness = diameter;
  }

  public final float getThickness() {
    return thickness;
  }
  
  public void setNames(String[] names) {
    this.names = names;
  }
  
  final protected String nameAt(int i) {
    return names[i];
  }
  
  final protected int countNames() {
    return (names == null) ? 0 : names.length;
  }

  protected void setSelectedIndex(int i) {
    selectedIndex = i;
  }
    
  public void setCollider(CellVisitor listener) {
    this.listener = listener;
  }
  
  final protected CellVisitor getListener() {
    return listener;
  }

  @Override
  protected SceneNode createOverlay() {
    GridPane ch = (GridPane)getWidgetFactory().create(24);
    ch.setCellSize(0, 10, 1, 10);
    ch.allocateSlots(16, true);
    return ch;
  }
  
  /**
   * Returns null when there are no items, otherwise a PairSet sized to the item count. Every item
   * must be a NodeFactory or the cast fails, and each call builds new nodes.
   */
  public PairSet buildSnapshot() {
    PairSet snapshot;
    
    int count = getItemCount();
    if (count == 0)
      snapshot = null;
    else {
      snapshot = new PairSet(count);
      for (int i = 0; i < count; i++) {
        SceneNode view = ((NodeFactory)getItem(i)).createNode();
        snapshot.addPair(view.getElementType(), view.getSubtype());
      }
    }
    
    return snapshot;
  }
    
  @Override
  public void addItem(SceneNode pane) {
    super.addItem(pane);
    pane.addListener(this);
  }

  public final void addPart(SceneNode part) {
    addItem(part);
  }

  @Override
  protected boolean onActivate(SceneNode cursor) {
    boolean used = super.onActivate(cursor);
    
    if (cursor instanceof NodeFactory) {
      used = true;
      
      // When this flag test passes, the scene's top item is popped before the new node is
      // dispatched.
      if (testFlags(3, 0x40))
        getScene().popItem();
      
      addNode((NodeFactory)cursor);
    }
    
    return used;
  }
  
  protected void addNode(NodeFactory factory) {
    SceneNode view = factory.createNode();
    dispatch(view.getElementType(), view.getSubtype(), view.getPayload());
  }

  protected void dispatch(int elementType, int subtype, Object value) {
    CellVisitor listener = getListener();
    if (listener != null)
      listener.visit(this, elementType, subtype, value);
    else {
      // Without a listener the scene receives the value under the selected name
      getScene().visit(elementType, subtype, value, nameAt(selectedIndex));
    }
  }

  @Override
  public void handleEvent(PooledObject event) {
    super.handleEvent(event);

    int type = event.id;
    // Only events not yet marked dirty and matching the type mask are claimed, by setting this
    // group as payload. Type 16 is treated as a PointerEvent, and its target is cleared first.
    if (!event.dirty && ((type & 0x1bf0) != 0)) {
      if (type == 16)
        ((PointerEvent) event).getTarget().clear();

      event.setPayload(this);
    }
  }

}
