package com.nornetor.c.q.geometry;

import com.nornetor.c.log.Log2;
import com.nornetor.c.q.matrix.Transform;

/**
 * A 2d rectangle.
 */
public class Rect2D extends GeometricShape2D
{
  /**
   * Edges are inclusive: right() is left + width - 1, so left 10, width 5 covers columns 10 to 14.
   * A width or height of 0 gives an empty rectangle whose right or bottom lies one before left or
   * top.
   */
  public int left;
  public int top;
  public int width;
  public int height;

  public Rect2D()
  {
    reset();
  }

  Rect2D(final Rect2D copyFrom)
  {
    copyFrom(copyFrom);
  }

  /**
   * Deep-copy semantics.
   *
   * @return
   *        Copy of this object.
   */
  @Override
  public Object copy()
  {
      return new Rect2D(this);
  }

  public void set(int left, int top, int width, int height)
  {
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
  }

  public void copyFrom(Rect2D another)
  {
    this.left = another.left;
    this.top = another.top;
    this.width = another.width;
    this.height = another.height;
  }

  public int right()
  {
    // Inclusive right edge. Width 0 gives left - 1.
    return this.left + this.width - 1;
  }

  public int bottom()
  {
    return this.top + this.height - 1;
  }

  /*
   * returns the right edge
   * */
  public int rightEdge()
  {
    return this.left + this.width - 1;
  }

  /*
   * returns the bottom edge
   * */
  public int bottomEdge()
  {
    return this.top + this.height - 1;
  }

  /*
   * reset rectangle
   * */
  public void reset()
  {
    left = top = width = height = 0;
  }

  /**
   * Modifies rectangle this to include the rectangle specified by the
   * given points.
   * @param newLeft
   *        Left edge of rectangle to include.
   * @param newTop
   *        Top edge of rectangle to include.
   * @param newRight
   *        Right edge of rectangle to include.
   * @param newBottom
   *        Bottom edge of rectangle to include.
   */
  public void expandToInclude(int newLeft, int newTop, int newRight, int newBottom)
  {
    // Taken before any change. Growing to the left raises width by the same amount left drops, so
    // the right edge stays put. For example, left 10 and width 5 give right 14; newLeft 6 gives
    // left 6 and width 9, and right is still 14.
    final int right = right();
    final int bottom = bottom();
    if (newLeft < left)
    {
      width += left - newLeft;
      left = newLeft;
    }
    if (newTop < top)
    {
      height += top - newTop;
      top = newTop;
    }
    // Only grows. newRight 20 against right 14 adds 6 to width, and a smaller newRight changes
    // nothing.
    if (newRight > right)
      width = width + (newRight - right);
    if (newBottom > bottom)
      height += (newBottom - bottom);
  }

  /**
   * Expand this rectangle to include the specified rectangle.
   * @param curLeft
   *        Left edge of rectangle to include.
   * @param curTop
   *        Top edge of rectangle to include.
   * @param curWidth
   *        Width of rectangle to include.
   * @param curHeight
   *        Height of rectangle to include.
   */
  public void expandToSize(int curLeft, int curTop, int curWidth, int curHeight)
  {
    // Turns a size into inclusive corners: left 3 and width 4 give right 6.
    expandToInclude(curLeft, curTop, curLeft + curWidth - 1, curTop + curHeight - 1);
  }

  /**
   * Intersects rectangle "b" with this, placing the rectangle in this.
   *
   * @param b  Rectangle to intersect with this.
   * @param modifyThis Whether or not to modify this rectangle.
   * @return true if the operation resulted in a valid rectangle, false if
   * there is no intersection
   */
  public boolean intersectWith(Rect2D b, boolean modifyThis)
  {
    boolean doesIntersect;
    int right = rightEdge();
    int bottom = bottomEdge();
    int bRight = b.rightEdge();
    int bBottom = b.bottomEdge();

    // The test uses inclusive edges, so two rectangles sharing one column or row count as
    // intersecting.
    if (b.left <= right &&
            left <= bRight &&
            b.top <= bottom &&
            top <= bBottom)
    {
      doesIntersect = true;

      if (modifyThis)
      {
        // we have an intersection
        left = (left < b.left) ? b.left : left;
        top = (top < b.top) ? b.top : top;
        // This uses the left already clamped above and the nearer of the two right edges. For
        // example, this 0..9 and b 5..14 give left 5 and width 9 - 5 + 1 = 5.
        width = (right < bRight) ? right - left + 1 : bRight - left + 1;
        height = (bottom < bBottom) ? bottom - top + 1 : bBottom - top + 1;
      }
    }
    else
    {
      doesIntersect = false;
    }
    return doesIntersect;
  }

  /*
   * intersects rectangle "b" with the receiver, placing the
   * rectangle in the receiver
   * */

  public boolean intersect(Rect2D b)
  {
    return intersectWith(b, true);
  }

  @Override
  public boolean intersect(GeometricShape another)
  {
    boolean isCollision;
    // Only Rect2D against Rect2D is handled, and that path overwrites this with the overlap. Any
    // other shape is logged and reported as no collision.
    if (another instanceof Rect2D)
      isCollision = intersect((Rect2D)another);
    else
    {
      Log2.failUnimplemented("Rect2D", "intersect");
      isCollision = false;
    }
    return isCollision;
  }

  @Override
  public void translate(final float xDelta, final float yDelta, final float zDelta)
  {
    // The casts truncate toward zero, so 1.9 moves by 1 and -1.9 by -1. zDelta is ignored.
    this.left = this.left + (int)xDelta;
    this.top = this.top + (int)yDelta;
  }

  @Override
  public void transform(Transform dlx)
  {
    // Only components 0 and 1 are applied, and only as an offset. Width and height are never
    // scaled.
    this.left += (int)dlx.getComponent(0);
    this.top += (int)dlx.getComponent(1);
  }

  public boolean equalsBounds(int compareLeft, int compareTop, int compareWidth, int compareHeight)
  {
    return left == compareLeft && top == compareTop && width == compareWidth && height == compareHeight;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final float area()
  {
    // width * height is an int product, computed before it becomes a float.
    return width * height;
  }

  @Override
  public final void interpolate(GeometricShape2D source, Rectangle sourceFrame, Rectangle destFrame)
  {
    final Rect2D rSrc = (Rect2D)source;
    // The factors map the source frame onto the destination frame. For a source width of 100 and a
    // destination width of 200, the factor is 2, so a left 10 past sourceFrame.minX lands 20 past
    // destFrame.minX and the width doubles.
    final float widthScaleFactor = destFrame.width() / sourceFrame.width();
    final float heightScaleFactor = destFrame.height() / sourceFrame.height();
    this.left = (int)(destFrame.minX + (rSrc.left - sourceFrame.minX) * widthScaleFactor);
    this.top = (int)(destFrame.minY + (rSrc.top - sourceFrame.minY) * heightScaleFactor);
    this.width = (int)(widthScaleFactor * rSrc.width);
    this.height = (int)(heightScaleFactor * rSrc.height);
  }

  @Override
  public void project(final float dX, final float dY, float[] mtd)
  {
    Log2.failUnimplemented("Rect2D", "project");
  }

  @Override
  public float[] getVertices()
  {
    // TODO: actually implement.
    Log2.failUnimplemented("Rect2D", "getVertices");
    return null;
  }

  @Override
  public int getVertexCount()
  {
    // The four corners.
    return 4;
  }

  @Override
  public float[] getAxes(GeometricShape2D vs)
  {
    // TODO: implement.
    Log2.failUnimplemented("Rect2D", "getSATAxes");
    return null;
  }

  @Override
  public int getAxisCount()
  {
    return 4;
  }

  @Override
  public void expandInto(final Rectangle rhs)
  {
    // Passes inclusive corners, matching rightEdge() and bottomEdge().
    rhs.expandToFitCorners(this.left, this.top, this.rightEdge(), this.bottomEdge());
  }
}
