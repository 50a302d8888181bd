package com.nornetor.c.q.geometry;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.log.Log2;
import com.nornetor.c.q.matrix.Transform;

/**
 * A spline object, meant for describing parametric curves.  Points can be
 * stored in 2 or 3 dimensions.
 */
public class Spline extends GeometricShape3D
{
  /**
   * Coordinates are packed per point, dimensions values each: X,Y,X,Y or X,Y,Z,X,Y,Z.
   */
  private float[] points;
  private int dimensions;
  /** Interpolation type; 1 is linear. */
  private int interpolation;
  private float[] segmentLengths;
  private float totalLength;
  /**
   * setPoints, setClosed and transform set this, and recomputeLengths clears it. getTotalLength and pointAt
   * recompute lazily when it is set.
   */
  private boolean lengthsDirty;
  private boolean closed;

  /**
   * A single buffer shared by every Spline. pointAt writes it as its tangent, so concurrent
   * pointAt calls on any splines overwrite each other.
   */
  private static final float[] scratch = new float[3];

  public Spline()
  {
    this.lengthsDirty = true;
    this.interpolation = 1;
  }

  public Spline(final float[] points, final int dimensions)
  {
    this();
    setPoints(points, dimensions);
  }

  public Spline(final Spline copyFrom)
  {
    this.points = (float[])ArrayUtil.cloneArray(copyFrom.points);
    this.dimensions = copyFrom.dimensions;
    this.segmentLengths = (float[])ArrayUtil.cloneArray(copyFrom.segmentLengths);
    this.totalLength = copyFrom.totalLength;
    this.lengthsDirty = copyFrom.lengthsDirty;
    this.closed = copyFrom.closed;
    this.interpolation = copyFrom.interpolation;
  }

  @Override
  public Object copy()
  {
    return new Spline(this);
  }

  /**
   * Set the point array in the spline.  N-element vectors, e.g. point values
   *
   * @param points
   *        Points for the spline.  This method copies them into its own storage.
   * @param dimensions
   *        Describes how many values per point, e.g. 2 or 3.
   */
  public void setPoints(final float[] points, final int dimensions)
  {
    // Storage is reused when the length matches. The caller's values are copied, so later edits to
    // the caller's array do not reach this spline.
    if (this.points == null || this.points.length != points.length)
    {
      this.points = new float[points.length];
    }
    System.arraycopy(points, 0, this.points, 0, points.length);
    this.dimensions = dimensions;
    this.lengthsDirty = true;
  }

  /**
   * @return
   *        The number of points that this spline has.
   */
  public final int getPointCount()
  {
    // Integer division, so a trailing partial point is ignored: 7 floats in 3 dimensions give 2
    // points.
    return points.length / dimensions;
  }

  /**
   * @return
   *        The number of segments this spline has.
   */
  public final int getSegmentCount()
  {
    return segmentCountFor(points.length / dimensions, closed);
  }

  /**
   * Calculates the number of segments that a spline of the given number of
   * points and given open/closed state has.
   * @param pointCount
   *        Number of points.
   * @param isClosed
   *        Whether the spline is closed.
   * @return Number of segments.
   */
  public static int segmentCountFor(int pointCount, final boolean isClosed)
  {
    // An open spline has one segment fewer than its points, and a closed one gets an extra segment
    // from the last point back to the first. For example, 4 points give 3 segments open and 4
    // closed, and 0 points give 0 either way.
    int segmentCount = pointCount;
    if (!isClosed && pointCount != 0)
      --segmentCount;
    return segmentCount;
  }

  /**
   * Set the closed state of the spline.  If false, the spline starts and
   * ends at different points, e.g. it's not a closed curve.  If true, the
   * spline starts and ends at the same location, e.g. is a closed curve.
   * @param isClosed
   *        Whether or not the spline is closed (open)
   */
  public void setClosed(final boolean isClosed)
  {
    this.closed = isClosed;
    this.lengthsDirty = true;
  }

  /**
   * @return
   *        If the spline is closed or not (open).
   */
  public final boolean isClosed()
  {
    return closed;
  }

  /**
   * Recompute the segment lengths.
   */
  private void recomputeLengths()
  {
    final int segmentCount = getSegmentCount();

    if (segmentLengths == null || segmentLengths.length != segmentCount)
      segmentLengths = new float[segmentCount];

    totalLength = 0;

    // Any interpolation other than 1 goes through the static polyline helpers. Interpolation 1
    // measures each segment directly.
    if (interpolation != 1)
    {
      if (dimensions == 2)
      {
        totalLength = polylineLength2D(points, 0, segmentCount, segmentLengths, closed);
      }
      else
      {
        totalLength = polylineLength3D(points, 0, segmentCount, segmentLengths, closed);
      }
    }
    else
    {
      for (int segmentIndex = 0;segmentIndex < segmentCount;++segmentIndex)
      {
        segmentLengths[segmentIndex] = segmentLength(segmentIndex);
        totalLength += segmentLengths[segmentIndex];
      }
    }
    lengthsDirty = false;
  }

  /**
   *
   * @param segment Segment index, [0,segmentCount)
   * @return Length of the given segment.
   */
  private float segmentLength(final int segment)
  {
    // Float offsets of the segment's two points. The closing segment of a closed spline wraps its
    // end to point 0: 4 points in 2D, segment 3 gives vA0 6, and vA1 8 equals the length, so vA1
    // becomes 0.
    final int vA0 = segment * dimensions;
    int vA1 = vA0 + dimensions;

    if (vA1 == this.points.length) vA1 = 0;//-> modulo
    float length;

    if (interpolation != 1)
    {
      Log2.throwUnsupportedState("Spline", "calculateSegmentLength",
          "Unsupported interpolation type: " + this.interpolation);
      length = 0;
    }
    else
    {
      final float dX = this.points[vA1++] - this.points[vA0];
      final float dY = this.points[vA1++] - this.points[vA0+1];
      if (dimensions == 3)
      {
        final float dZ = this.points[vA1] - this.points[vA0 + 2];
        length = (float)Math.sqrt(dX*dX + dY*dY + dZ*dZ);
      }
      else
        length = (float)Math.sqrt(dX*dX + dY*dY);
    }
    return length;
  }

  /**
   *
   * @return
   *        The total length of this spline - sum of the lengths between each pair
   *        of points. This does not need to be called to have the lengths
   *        computed; that is done on the first call to {@link #pointAt(float, float[], float[])}.
   */
  public final float getTotalLength()
  {
    if (lengthsDirty)
      recomputeLengths();
    return totalLength;
  }

  /**
   * Get the point on the spline that's at the given distance along the path
   * of the spline. So, calling this with a dist of 0 gets the first point on
   * the spline, and a dist of
   * {@link #getTotalLength()} would get the endpoint.
   * The derivative of the point (the direction of the tangent vector) is
   * returned as well.
   *
   * @param dist Distance along spline.
   * @param result Holds the location of the point that's at the given distance
   *               along the path of the spline..
   * @param resultDerivative If not null, this is filled with the direction
   *                         vector of the tangent to the point at curveParameter.
   */
  public void pointAt(final float dist, final float[] result, final float[] resultDerivative)
  {
    final float[] tangent = Spline.scratch;
    float curveParameter = 0; // curve parameter [0,1) along given segment
    int vA0, vA1;

    float segmentLength;

    // if lengths aren't calculated, calculate them
    if (this.lengthsDirty)
      recomputeLengths();

    int cpCount = getSegmentCount();
    // No segments: there are no points, or a single point on an open spline. The result is the
    // first point, and the derivative is the unit X axis.
    if (cpCount == 0)
    {
      // no points
      System.arraycopy(points, 0, result, 0, this.dimensions);
      if (resultDerivative != null)
      {
        resultDerivative[0] = 1;
        resultDerivative[1] = 0;
        if (this.dimensions == 3)
          resultDerivative[2] = 0;
      }
    }
    else
    {
      segmentLength = this.segmentLengths[0];
      int index = 0;
      float prevCumulativeLength = 0;

      // Walks the cumulative lengths until dist falls inside a segment. With lengths 3, 4, 5 and
      // dist 6, this stops at index 1 with prev 3, so the parameter is (6 - 3) / 4 = 0.75. A dist
      // past the total stays on the last segment with a parameter above 1, and a negative dist
      // gives a negative parameter; both extend beyond that segment's ends.
      while ((dist > segmentLength) && (index+1 < cpCount))
      {
        prevCumulativeLength = segmentLength;
        segmentLength += this.segmentLengths[++index];
      }

      // get the points for the given index
      vA0 = index * this.dimensions; // 1st control point tuplet index offset
      vA1 = vA0 + this.dimensions;

      if (vA1 == this.points.length) vA1 = 0; // hit the end of the array, so wrap

      // compute the curve parameter from the distance into the current segment
      // Divide by zero protection
      if (segmentLengths[index] != 0)
        curveParameter = (dist - prevCumulativeLength) / segmentLengths[index];

      if (interpolation != 1)
      {
        Log2.throwUnsupportedState("Spline", "calculateSegmentLength",
            "Unsupported interpolation type: " + this.interpolation);
      }
      else
      {
        // get the points
        result[0] = this.points[vA0];
        result[1] = this.points[vA0 + 1];
        // The tangent is the whole segment vector, not normalized, and its length equals the
        // segment length. vA1 is left pointing at the end point's Y.
        tangent[0] = this.points[vA1++] - result[0];
        tangent[1] = this.points[vA1] - result[1];

        result[0] += tangent[0] * curveParameter;
        result[1] += tangent[1] * curveParameter;

        if (this.dimensions == 3)
        {
          result[2] = this.points[vA0 + 2];
          // vA1 already points at Y from the step above, so + 1 reaches Z.
          tangent[2] = this.points[vA1 + 1] - result[2];

          result[2] += curveParameter * tangent[2];

          // copy the derivative of the curve [0,1) at the given point
          if (resultDerivative != null)
            System.arraycopy(tangent, 0, resultDerivative, 0, 3);
        }
        else
        {
          // copy the derivative of the curve [0,1) at the given point
          if (resultDerivative != null)
            System.arraycopy(tangent, 0, resultDerivative, 0, 2);
        }
      }
    }
  }

  /**
   * @return Control points for the spline.  A copy of the control points
   * supplied is stored internally, so this will be different from the array
   * passed to the constructor or set through {@link #setPoints(float[], int)}.
   */
  public final float[] getPoints()
  {
    // This is the array the spline works on. Writing into it does not mark the lengths dirty.
    return this.points;
  }

  @Override
  public void translate(final float xDelta, final float yDelta, final float zDelta)
  {
    final int count = points.length;
    if (dimensions == 2)
    {
      // Each pass reads one point: the p++ inside the body plus the loop's ++p advance p by
      // dimensions. Translation keeps all lengths, so the dirty flag is left alone.
      for (int p = 0; p < count; ++p)
      {
        points[p++] += xDelta;
        points[p] += yDelta;
      }
    }
    else
    {
      for (int p = 0; p < count; ++p)
      {
        points[p++] += xDelta;
        points[p++] += yDelta;
        points[p] += zDelta;
      }
    }
  }

  @Override
  public void transform(final Transform dlx)
  {
    final int segmentCount = getPointCount();
    if (dimensions == 2)
    {
      dlx.transformVertices(points, 0, segmentCount, 1, dimensions);
    }
    else
    {
      dlx.transformPointsStrided(points, 0, segmentCount, 1, dimensions);
    }

    // the lengths must be recomputed when this dirty bit is set
    if ((dlx.getDirtyMask() & 2) != 0)
      lengthsDirty = true;
  }

  /**
   * Calculates the length of the polyline defined by the given array of points.
   * The lengths of the segments are stored in segmentLengths. If closed is
   * true, the length includes the distance between the last and first points.
   *
   * @param points
   *        Packed in X, Y, X, Y,...
   * @param first
   *        Index of first point to calculate distance to others in points
   * @param pointCount
   *        The number of points.
   * @param segmentLengths
   *        Optional; receives the length of each segment.
   * @param closed
   *        Whether or not the last point in the list is connected to the first.
   *
   * @return Total length of the polyline.
   */
  public static float polylineLength2D(final float[] points,
      final int first,
      final int pointCount,
      final float[] segmentLengths,
      final boolean closed)
  {
    // first and pointCount count points, not floats. For example, first 0, 3 points, closed:
    // endXIndex is 6, and the third segment reads from index 0 after the wrap.
    final int segmentCount = closed ? pointCount : pointCount - 1;

    final int endXIndex = (first + pointCount) * 2;
    int nextXIndex = first * 2;
    int nextYIndex = nextXIndex + 1;
    int nextNextXIndex = nextYIndex + 1;

    float length = 0;
    float nextX = points[nextXIndex];
    float nextY = points[nextYIndex];

    for (int segment = 0;segment < segmentCount;++segment)
    {
      final float curX = nextX;
      final float curY = nextY;

      // Advance to next XY pair, which may wrap around to the first point.
      nextX = points[nextNextXIndex++];
      nextY = points[nextNextXIndex++];
      // The wrap goes back to the first point of this run. In an open polyline the wrapped index
      // is never read, because the loop ends one segment earlier.
      if (nextNextXIndex == endXIndex)
        nextNextXIndex = first * 2;

      final float dX = nextX - curX;
      final float dY = nextY - curY;
      final float distanceSq = dX * dX + dY * dY;

      // A zero distance skips the sqrt, and the slot is still written with 0 so a reused array
      // keeps no old value.
      if (distanceSq != 0)
      {
        final float distance = (float)Math.sqrt(distanceSq);
        length += distance;
        if (segmentLengths != null)
          segmentLengths[segment] = distance;
      }
      else if (segmentLengths != null)
      {
        segmentLengths[segment] = 0;
      }
    }

    return length;
  }

  /**
   * Calculates the length of the polyline defined by the given array of points.
   * The lengths of the segments are stored in segmentLengths. If closed is
   * true, the length includes the distance between the last and first points.
   *
   * @param points
   *        Packed in X, Y, Z, X, Y, Z,...
   * @param first
   *        Index of first point to calculate distance to others in points
   * @param pointCount
   *        The number of points.
   * @param segmentLengths
   *        Optional; receives the length of each segment.
   * @param closed
   *        Whether or not the last point in the list is connected to the first.
   *
   * @return Total length of the polyline.
   */
  public static float polylineLength3D(final float points[],
      final int first,
      final int pointCount,
      final float[] segmentLengths,
      final boolean closed)
  {
    final int segmentCount = closed ? pointCount : pointCount - 1;

    final int endXIndex = (first + pointCount) * 3;
    int nextXIndex = first * 3;
    int nextYIndex = nextXIndex + 1;
    int nextZIndex = nextYIndex + 1;
    int nextNextXIndex = nextZIndex + 1;

    float length = 0;
    float nextX = points[nextXIndex];
    float nextY = points[nextYIndex];
    float nextZ = points[nextZIndex];

    for (int segment = 0;segment < segmentCount;++segment)
    {
      final float curX = nextX;
      final float curY = nextY;
      final float curZ = nextZ;

      // Advance to next XYZ triple, which may wrap around to the first point.
      nextX = points[nextNextXIndex++];
      nextY = points[nextNextXIndex++];
      nextZ = points[nextNextXIndex++];
      if (nextNextXIndex == endXIndex)
        nextNextXIndex = first * 3;

      final float dX = nextX - curX;
      final float dY = nextY - curY;
      final float dZ = nextZ - curZ;
      final float distanceSq = dX * dX + dY * dY + dZ * dZ;

      if (distanceSq != 0)
      {
        final float distance = (float)Math.sqrt(distanceSq);
        length += distance;
        if (segmentLengths != null)
          segmentLengths[segment] = distance;
      }
      else if (segmentLengths != null)
      {
        segmentLengths[segment] = 0;
      }
    }

    return length;
  }
}
