/*
 * Shows each name as a row of three clickable entries that mirror the anchor actor's child of that
 * name: a text label, a first toggle written to the child's visibility, and a second toggle tied
 * to its collider interactivity. createContent builds the rows and marks the group dirty. refresh,
 * run on show, either copies the children's state into the toggles or pushes the toggles onto the
 * children. Clicking a label makes that name the scene tool's pending name and collapses the
 * group, and clicking a toggle writes straight to its child.
 */
package com.nornetor.c.ab.tool;

import com.nornetor.array.ArrayUtil;
import com.nornetor.array.ObjectArray;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.c.scene.ActorEntity;
import com.nornetor.c.scene.NodeUtils;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.core.node.layout.RowPane;
import com.nornetor.tag.TagNamer;
import com.nornetor.c.aj.format.StringArrayFormat;
import com.nornetor.c.aj.format.TextFormat;
import com.nornetor.ui.list.SelectableNode;
import com.nornetor.ui.list.WidgetFactory;
import com.nornetor.c.al.scene.ChildUtil;
import com.nornetor.c.al.scene.Entity;

public class JointGroup extends Joint {
  private String[] names;
  /**
   * Parallel to names: entry i of labelNodes, firstFlags and secondFlags all belong to names[i],
   * and onActivate recovers i by identity search in these arrays.
   */
  private SelectableNode[] firstFlags, secondFlags;
  private SelectableNode[] labelNodes;
  private ActorEntity anchor;
  /**
   * Set once the rows are built, so the next refresh reads node state into the toggles instead of
   * overwriting the nodes with unset toggles.
   */
  private boolean dirty;
  private boolean autoUpdate = true;
      
  public JointGroup(WidgetFactory factory, int x, int y, SceneContext creator) {
    super(factory, x, y, creator);
  }
  
  final protected String nameAt(int i) {
    return names[i];
  }
  
  @Override
  public void createContent() {
    super.createContent();
    
    WidgetFactory factory = getWidgetFactory();
    setLabel(factory.loadLabel(1735552353));
    
    int count = names.length;
    
    labelNodes = new SelectableNode[count];
    firstFlags = new SelectableNode[count];
    secondFlags = new SelectableNode[count];
    
    TagNamer r = factory.getResources2();
    StringArrayFormat firstFormat = new StringArrayFormat(new String[] {r.tagName(1768846963), r.tagName(1986622313)});
    StringArrayFormat secondFormat = new StringArrayFormat(new String[] {r.tagName(1819239275), r.tagName(1970170991)});
    
    for (int i = 0; i < count; i++) {
      String name = names[i];
      SelectableNode label = createEntry(new TextFormat(name));
      SelectableNode firstFlag = createEntry(firstFormat);
      SelectableNode secondFlag = createEntry(secondFormat);
      
      RowPane ch = (RowPane) factory.create(23);
      TextLayout h = firstFlag.getTextLayout();
      ch.allocateSlots(3, false);
      // The second gap value is half the text height, taken from the first toggle's layout.
      ch.setGap(0, h.getHeight() / 2f, 36); 
      ch.addItem(label);

      ch.addItem(firstFlag);
      ch.addItem(secondFlag);
      
      this.addItem(ch);
      
      labelNodes[i] = label;
      firstFlags[i] = firstFlag;
      secondFlags[i] = secondFlag;
      
      dirty = true;
    }
  }
  
  @Override
  public void onShow() {
    super.onShow();
    this.refresh();
  }

  @Override
  public void onHide() {
    super.onHide();
  }
  
  public void refresh() {
    if (labelNodes != null) {
      // Push mode needs autoUpdate and a clean group. Right after createContent dirty is true, so
      // the first refresh only reads.
      boolean update = autoUpdate && !dirty;
    
      int count = names.length;
      for (int i = 0; i < count; i++) {
        SceneNode node = getNode(i);
        boolean checked = readFirst(node);
        boolean enabled = readSecond(node);
        if (update) {
          setFlag(node, firstFlags[i].isChecked());
          setEnabled(node, secondFlags[i].isChecked());
        } else {
          firstFlags[i].setValue(checked ? 1 : 0);
          secondFlags[i].setValue(enabled ? 1 : 0);
        }
      }
      dirty = false;
    }
  }

  @Override
  protected boolean onActivate(SceneNode cursor) {
    boolean used = super.onActivate(cursor);
    if (!used) {
      int index = ArrayUtil.indexOfIdentity(labelNodes, cursor);
      if (index != -1) {
        SelectableNode item = (SelectableNode)cursor;
        SceneNode source = getNode(index);
        String name = nameAt(index);
        AbstractSelectionTool scene = getScene();
        // Depth and pending name come from the same name, so a later AttributeApplier run only
        // applies entries whose queryIndex matches this one.
        this.setTargetDepth(scene.queryIndex(name));
        scene.setPendingName(name);
      
        collapse();
      } else {
        index = ArrayUtil.indexOfIdentity(firstFlags, cursor);
        if (index != -1) {
          SelectableNode item = (SelectableNode)cursor;
          setFlag(getNode(index), item.isChecked());
        } else {
          index = ArrayUtil.indexOfIdentity(secondFlags, cursor);
          if (index != -1) {
            SelectableNode item = (SelectableNode)cursor;
            setEnabled(getNode(index), item.isChecked());
          }
        }
      } 
    }
    return used;
  }
  
  private SceneNode getNode(int i) { return findNode(names[i]); }
  
  /**
   * The child is looked up by name under anchor on every call, so a row follows whichever child
   * currently carries that name.
   */
  private SceneNode findNode(String name) {
    return NodeUtils.findChildByName(anchor, name);
  }
  
  private void setFlag(SceneNode node, boolean flag) {
    node.setVisible(flag);
  }
  
  private boolean readFirst(SceneNode node) {
    return node.hasFlag(1024);
  }
  
  /**
   * A node without a collider of its own has its children switched instead; a node with neither is
   * left unchanged.
   */
  private void setEnabled(SceneNode node, boolean usable) {
    Entity sprite = node.getColliderField();
    
    if (sprite != null)
      sprite.setInteractive(usable);
    else {
      ObjectArray pool = node.getChildList();
      if (pool != null)
        ChildUtil.setChildrenEnabled(pool, usable);
    }
  }

  /**
   * Mirrors setEnabled: the node's own collider flag decides first; a childless node counts as
   * enabled; otherwise the first child's collider flag decides, and a first child without a
   * collider reads as false.
   */
  private boolean readSecond(SceneNode node) {
    boolean active = false;
    
    Entity sprite = node.getColliderField();
    if (sprite != null)
      active = sprite.hasFlag(1024);
    else if (node.getChildCount() == 0)
      active = true;
    else {
      sprite = node.childAt(0).getColliderField();
      if (sprite != null) active = sprite.hasFlag(1024);
    }
    
    return active;
  }
}
