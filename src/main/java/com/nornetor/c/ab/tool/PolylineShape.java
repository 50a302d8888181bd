/*
 * Editable polyline. Child slot 1 holds one SquareShape marker per point, and child slot 0 holds
 * one line quad per segment; syncSegments keeps their counts in step, and updateSegment draws each
 * quad between two marker translations. While the collider is flagged, key 'A' adds a point at the
 * last pointer position and 'L' toggles closing. Points are saved to and loaded from the
 * "positions2D" property as comma-joined x,y pairs.
 */
package com.nornetor.c.ab.tool;

import com.nornetor.scene.node.SceneBuilder;
import com.nornetor.graphics.sprite.QuadImage;
import com.nornetor.c.q.geometry.Box3;
import com.nornetor.c.q.geometry.Spline;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.math.vector.Vector3;
import com.nornetor.c.scene.SceneNode;
import com.nornetor.packing.ArrayUtils;
import com.nornetor.c.pool.PooledObject;
import com.nornetor.property.PropertyAccess;
import com.nornetor.property.PropertyReader;
import com.nornetor.property.PropertyUtils;
import com.nornetor.input.event.PointerEvent;
import com.nornetor.c.al.b.events.IndexedEvent;
import com.nornetor.ui.list.ItemPolicy;
import com.nornetor.c.al.scene.ChildUtil;
import com.nornetor.c.al.scene.Entity;

public class PolylineShape extends SceneNode implements ItemPolicy {
  /**
   * Last pointer position seen by handleEvent, recorded even for events already marked dirty; the
   * 'A' command uses it.
   */
  private float lastX, lastY;
  private boolean closed;
  private float scale = 1;

  private static final Vector3 scratchPoint = new Vector3();

  public PolylineShape(PolylineShape p) {
    super(p);

    scale = p.scale;
    lastX = p.lastX;
    lastY = p.lastY;
    closed = p.closed;
  }

  public PolylineShape(SceneBuilder f, int x, int y) {
    super(f, x, y);

    setLayer(128 << 9);
    setFlags(2, 128);
    initChildren(2, false);

    // Segment lines
    SceneNode layer = f.createLayer(0, 7, true);
    layer.setLayer(16);
    layer.setFlags(2, 128);
    setChildSlot(0, layer);

    // Point markers
    layer = f.createLayer(0, 8, true);
    layer.setLayer(16);
    layer.setFlags(2, 128);
    setChildSlot(1, layer);
  }

  @Override
  public Object copy() {
    return new PolylineShape(this);
  }

  @Override
  public Entity buildCollider() {
    Entity collider = ensureCollider(2);
    collider.reset();
    collider.setChildMode(2);
    collider.setDefaultFilter(7167);
    collider.setFilterMode(-2147483647);
    return collider;
  }
  
  public final int pointCount() {
    return getChildSlot(1).getChildCount();
  }

  public void setClosed(boolean c) {
    closed = c;
    requestRedraw();
  }

  @Override
  public void start() {
    super.start();
    
    // Guarantees at least one point, at the origin, so a started shape is never empty.
    if (pointCount() == 0) addPoint(0, 0, 0);
  }    
  
  public void addPoint(float x, float y, float z) {
    SquareShape shape = (SquareShape)((SceneBuilder)getRoot()).create(119);
    Entity c = getColliderField();
    if (c != null) c.setChild(null);
    // The new point stays interactive only while this shape's collider is flagged
    if ((c == null) || (!c.isFlagged()))
      shape.getColliderField().setInteractive(false);
    shape.setSize(scale);
    shape.ensurePaint().setTranslationXYZ(x, y, z);
    getChildSlot(1).addChild(shape);
    
    syncSegments();
  }
  
  private void syncSegments() {
    SceneBuilder builder = (SceneBuilder)getRoot();

    SceneNode lines = getChildSlot(0);

    // The target segment count depends on the point count and on closing. Lines beyond it are
    // removed from the end, and missing ones are appended.
    int childCount = Spline.segmentCountFor(pointCount(), closed);

    int oldCount = lines.getChildCount();
    for (int i = oldCount; i < childCount; i++) {
      QuadImage n = builder.obtainLine(576);
      n.ensureCollider(5);
      lines.addChild(n);
      // Only new lines are positioned here; existing lines keep their coordinates until
      // updateBounds refreshes all of them.
      updateSegment(i);
    }

    for (int i = oldCount - 1; i >= childCount; i--) {
      lines.removeChildAt(i);
    }
  }

  private void updateSegment(int i) {
    SceneNode points = getChildSlot(1);
    int children = Spline.segmentCountFor(pointCount(), closed);

    // The closing segment wraps back to the first point
    int next = (closed && (i == --children)) ? 0 : i + 1;

    // Example: if segmentCountFor gives 4 for a closed shape, --children makes it 3, so segment 3
    // joins point 3 to point 0 while segment 2 joins point 2 to point 3.
    SceneNode src = points.getChildSlot(i);
    SceneNode dest = points.getChildSlot(next);

    Transform a = src.getPaint();
    Transform b = dest.getPaint();
    
    ((QuadImage)getChildSlot(0).getChildSlot(i)).setCoords(a.getComponent(0), a.getComponent(1), b
        .getComponent(0), b.getComponent(1));
  }

  /**
   * positions is read in order, with dimension values per point for count points, and every
   * addPoint resyncs the segments.
   */
  public void setPoints(float[] positions, int count, int dimension) {
    int j = 0;
    Vector3 v = new Vector3();
    for (int i = 0; i < count; i++) {
      v.x = positions[j++];
      v.y = positions[j++];
      if (dimension == 3) v.z = positions[j++];
      addPoint(v.x, v.y, v.z);
    }
  }

  public void clearPoints() {
    getChildSlot(1).allChildrenAttached();
  }

  /**
   * Returns null when there are no points. Otherwise it packs each marker's translation into
   * count*dimension floats, so 3 points at dimension 2 give 6 values, and it carries over the
   * closed flag.
   */
  public Spline getPositions(int dimension) {
    Spline path = null;

    SceneNode pane = getChildSlot(1);
    int j = 0;
    int count = pane.getChildCount();
    if (count > 0) {
      float[] positions = new float[count * dimension];
      Vector3 v = new Vector3();
      for (int i = 0; i < count; i++) {
        pane.getChildSlot(i).getPaint().getTranslation(v);
        positions[j++] = v.x;
        positions[j++] = v.y;
        if (dimension == 3) positions[j++] = v.z;
      }
      path = new Spline(positions, dimension);
      path.setClosed(closed);
    }
    return path;
  }

  @Override
  public void handleEvent(PooledObject event) {
    super.handleEvent(event);
    int type = event.id;
    if ((type & 0x1bf0) != 0) {
      PointerEvent p = (PointerEvent)event;
      p.getTarget().readPoint(scratchPoint);
      lastX = scratchPoint.x;
      lastY = scratchPoint.y;
    }
    if (event.dirty) return;

    // commands
    if (getColliderField().isFlagged()) {
      switch (type) {
        case 1: {
          IndexedEvent e = (IndexedEvent) event;
          if (e.keyCode == 'A') {
            // The 'A' command maps the pointer position through a negated copy of the back
            // transform, then adds the result as a point at z 0. The copy is borrowed from temp
            // slot 1 and released after use.
            Transform ptr = this.getBackPaint();
            Transform inverse = ptr.obtainTemp(1);
            inverse.applyFrom(ptr);
            inverse.negate();
            scratchPoint.x = lastX;
            scratchPoint.y = lastY;
            scratchPoint.z = 0;
            inverse.addToVector(scratchPoint, 1);
            addPoint(scratchPoint.x, scratchPoint.y, 0);
            ptr.release(1);
            event.setPayload(this);
          } else if (e.keyCode == 'L') {
            setClosed(!closed);
            // setClosed only requests a redraw, so segments are resynced here to add or drop the
            // closing line.
            syncSegments();
            event.setPayload(this);
          }
          break;
        }
      }
    }
  }

  // *** ItemPolicy ***

  @Override
  public boolean isSelectable(int pass) {
    return true;
  }

  @Override
  public int getSize(SceneNode selection, int mode) {
    // Mode 1 enables and mode 2 disables every point marker; other modes change nothing, and the
    // result is always 1.
    switch (mode) {
      case 1:
        ChildUtil.setChildrenEnabled(getChildSlot(1).getChildList(), true);
        break;
      case 2:
        ChildUtil.setChildrenEnabled(getChildSlot(1).getChildList(), false);
        break;
    }
    return 1;
  }

  @Override
  protected void updateBounds(Box3 target) {
    // Resyncs the segment count, then repositions every segment so moved markers show up; target
    // itself is not written.
    syncSegments();
    int count = Spline.segmentCountFor(pointCount(), closed);
    for (int i = 0; i < count; i++)
      updateSegment(i);
  }

  @Override
  public void writeProperties(PropertyAccess dest) {
    super.writeProperties(dest);

    Spline spline = getPositions(2);
    if (spline != null) {
      int count = spline.getPointCount();
      PropertyUtils.putString(dest, "positions2D", ArrayUtils.joinFloats(
          spline.getPoints(), 0, count * 2, ','));
      // "closed" is written only for a closed shape, and nothing is written when there are no
      // points.
      if (closed) PropertyUtils.putString(dest, "closed", "TRUE");
    }
  }

  @Override
  public void readProperties(PropertyReader source) {
    super.readProperties(source);
    String str = PropertyUtils.getString(source, "positions2D");
    if (str != null) {
      float[] positions = ArrayUtils.parseFloats(str, 0, ',');
      // Existing markers are cleared first so the parsed pairs replace them; with 5 parsed values,
      // the integer division gives 2 points and the last value is dropped.
      clearPoints();
      setPoints(positions, positions.length / 2, 2);
    }

    // Any value for "closed" closes the shape; if the key is absent, the current closed state is
    // kept.
    if (PropertyUtils.getString(source, "closed") != null) setClosed(true);
  }
}
