/*
 * Resizable rectangle shape whose content is the builder's rect pool, supplied by createHandle.
 * Its collider is a flagged CornerResizer, bounded by the stored stroke style when one is set and
 * given lineWidth as its aspect ratio. Because of this, setStyle and setLineWidth only take effect
 * on the next buildCollider. Painting goes straight to a ColoredElement content, or otherwise to
 * the content's children.
 */
package com.nornetor.c.ab.tool;

import com.nornetor.scene.node.ColorUtil;
import com.nornetor.scene.node.ColoredElement;
import com.nornetor.scene.node.Paintable;
import com.nornetor.scene.node.SceneBuilder;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Rectangle;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.scene.SwappableEntity;
import com.nornetor.ui.list.ItemPolicy;
import com.nornetor.c.al.scene.CornerResizer;
import com.nornetor.c.al.scene.Entity;

public class StrokedShape extends SwappableEntity implements ItemPolicy,
                                                     Paintable {
  private Box3 strokeStyle;
  private float lineWidth = 0;

  public StrokedShape(StrokedShape p) {
    super(p);

    strokeStyle = Box3.copyOf(p.strokeStyle);
    lineWidth = p.lineWidth;
  }

  public StrokedShape(SceneBuilder f, int x, int y) {
    super(f, x, y);

    setLayer(128 << 9);
    setFlags(2, 16900);
    initChildren(1, false);

    setContent(createHandle());
  }

  @Override
  public Object copy() {
    return new StrokedShape(this);
  }
  
  protected SceneNode createHandle() {
    return ((SceneBuilder)getRoot()).getRectPool();
  }
  
  @Override
  public Entity buildCollider() {
    CornerResizer h = (CornerResizer) ensureCollider(3);
    h.setFlagged(true);
    h.setDefaultFilter(7088);

    if (strokeStyle != null) h.setBounds(strokeStyle);
    
    h.setAspectRatio(lineWidth);
    return h;
  }

  @Override
  protected Box3 setLerp(Box3 p0, Box3 p1) {
    // p1 becomes an exact copy of p0's rectangle and is returned.
    p1.setRect(p0.minX, p0.minY, p0.maxX, p0.maxY);
    return p1;
  }

  public void setStyle(Rectangle style) {
    // The box is created on first use and reused afterwards.
    if (strokeStyle == null) strokeStyle = new Box3();
    strokeStyle.setFromRect(style);
  }

  public void setLineWidth(float width) {
    lineWidth = width;
  }

  @Override
  public void paintSize(int color, int mask) {
    SceneNode path = getContent();
    if (path instanceof ColoredElement)
      ((ColoredElement)path).paintSize(color, mask);
    else {
      // Content that is neither a ColoredElement nor has children is left unpainted.
      if (path.getChildCount() > 0) {
        ColorUtil.applyColor(path.getChildList(), color, mask);
      }
    }
  }
  
  @Override
  public final int mapIndex(int color) {
    return getContent() instanceof ColoredElement ? ((ColoredElement)getContent()).mapIndex(color) : -1;
  }

  // ItemPolicy

  @Override
  public boolean isSelectable(int pass) {
    return true;
  }

  @Override
  public int getSize(SceneNode selection, int mode) {
    return 1;
  }
}
