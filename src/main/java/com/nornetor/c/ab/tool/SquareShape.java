/*
 * Square point marker whose content is the builder's rect pool painted with a fixed color. setSize
 * adds a square path centred on the origin. Its ItemPolicy answers always report it as selectable
 * with size 1.
 */
package com.nornetor.c.ab.tool;

import com.nornetor.scene.node.SceneBuilder;
import com.nornetor.graphics.sprite.StrokeSprite;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.c.scene.SwappableEntity;
import com.nornetor.ui.list.ItemPolicy;

public class SquareShape extends SwappableEntity implements ItemPolicy {
  public SquareShape(SceneBuilder f, int x, int y) {
    super(f, x, y);

    setLayer(128 << 9);
    setFlags(2, 640);
    initChildren(1, false);
    ensureCollider(2).setDefaultFilter(7088);
    
    StrokeSprite pool = f.getRectPool();
    pool.paintSize(0, 0xff0000ff);
    setContent(pool);
  }

  public SquareShape(SquareShape p) {
    super(p);
  }

  @Override
  public Object copy() {
    return new SquareShape(this);
  }

  public void setSize(float size) {
    SceneNode path = getContent();

    // A size of 4 gives a box from -2,-2 to 2,2. The pooled Box3 is recycled right after the path
    // is added.
    Box3 box = Box3.obtain();
    float half = size / 2f;
    box.setRect(-half, -half, half, half);
    path.addPath(box);
    Box3.recycle();
  }

  // ItemPolicy

  @Override
  public int getSize(SceneNode selection, int mode) {
    return 1;
  }

  @Override
  public boolean isSelectable(int pass) {
    return true;
  }
}
