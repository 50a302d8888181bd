/*
 * Translation is a transform node holding only a translation offset, kept in offsetX, offsetY and
 * offsetZ. Each method that writes an offset also sets bit 1 of dirtyMask, which applyFrom and
 * blend in Transform read to decide which parts to transfer. evaluate and writeMatrix present the
 * offset as unit scale, identity rotation and translation. The point and vertex methods add the
 * offset to strided float data in place. acquire and release share one static pool of 16 instances
 * across all Translation objects.
 */
package com.nornetor.c.q.matrix;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Sphere;
import com.nornetor.math.vector.Vector3;

/**
 * Scene node containing only a floating point translation.
 */
public class Translation extends Tint {
  /**
   * poolIndex counts acquires minus releases; acquire and release ignore poolId and work on this
   * shared index in stack order.
   */
  private static int poolIndex;
  private static final Transform[] pool = new Transform[16];
  public float offsetX, offsetY, offsetZ;


  protected Translation (int typeBits) {
    // ORing in 1 keeps the low type bit set, so Translation() gets typeBits 1 and getTypeId
    // returns 1.
    super (typeBits | 1);
  }


  public Translation () {
    this (1);
  }


  public Translation (Translation src) {
    super (src);
    offsetX = src.offsetX;
    offsetY = src.offsetY;
    offsetZ = src.offsetZ;
  }


  @Override
  public Object copy () {
    return new Translation (this);
  }


  @Override
  public int getComponentCount () {
    return 0;
  }


  @Override
  protected void copyFrom (Transform src) {
    // The cast requires src to be a Translation; the dirty mask is copied along with the offsets.
    Translation l = (Translation) src;
    this.offsetX = l.offsetX;
    this.offsetY = l.offsetY;
    this.offsetZ = l.offsetZ;
    this.dirtyMask = src.dirtyMask;
  }


  protected void copyFromTranslation (Translation src) {
    this.offsetX = src.offsetX;
    this.offsetY = src.offsetY;
    this.offsetZ = src.offsetZ;
    this.dirtyMask = src.dirtyMask;
  }


  @Override
  public void resetIdentity () {
    offsetX = offsetY = offsetZ = 0;
    dirtyMask = 0;
  }


  @Override
  public void setFromSampledValues (
    float sx, float sy, float sz, float[] rotation, int order, float tx, float ty, float tz,
    int mask)
  {
    offsetX = tx;
    offsetY = ty;
    offsetZ = tz;
    // Only bit 1 of mask is kept and scale and rotation are ignored, so a mask of 7 adds just bit
    // 1.
    dirtyMask |= mask & 1;
  }


  @Override
  public int evaluate (Vector3 scale, float[] rotation, Vector3 translation) {
    scale.x = (scale.y = (scale.z = 1));
    System.arraycopy (MathUtil.IDENTITY_QUAT, 0, rotation, 0, 4);
    translation.x = offsetX;
    translation.y = offsetY;
    translation.z = offsetZ;
    // Returns order 2 after writing unit scale and the identity quaternion.
    return 2;
  }


  @Override
  public void writeMatrix (float[] m, int order) {
    // Order 0 puts the offset in the last column (indices 3, 7, 11); any other order puts it in
    // the last row (12, 13, 14).
    if (order == 0) {
      m[0] = 1;
      m[1] = 0;
      m[2] = 0;
      m[4] = 0;
      m[5] = 1;
      m[6] = 0;
      m[8] = 0;
      m[9] = 0;
      m[10] = 1;
      m[3] = offsetX;
      m[7] = offsetY;
      m[11] = offsetZ;
      m[12] = 0;
      m[13] = 0;
      m[14] = 0;
      m[15] = 1;
    } else {
      m[0] = 1;
      m[1] = 0;
      m[2] = 0;
      m[4] = 0;
      m[5] = 1;
      m[6] = 0;
      m[8] = 0;
      m[9] = 0;
      m[10] = 1;
      m[3] = 0;
      m[7] = 0;
      m[11] = 0;
      m[12] = offsetX;
      m[13] = offsetY;
      m[14] = offsetZ;
      m[15] = 1;
    }
  }


  @Override
  public final void setTranslationXYZ (float dx, float dy, float dz) {
    offsetX = dx;
    offsetY = dy;
    offsetZ = dz;
    dirtyMask |= 1;
  }


  @Override
  public final void setAxis (int i, float v) {
    dirtyMask |= 1;
    // An index outside 0 to 2 writes offsetX, matching getComponent, which reads offsetX for such
    // indices.
    switch (i) {
    case 0:
      offsetX = v;
      break;
    case 1:
      offsetY = v;
      break;
    case 2:
      offsetZ = v;
      break;
    default:
      offsetX = v;
      break;
    }
  }


  @Override
  public void getTranslationArray (float[] result) {
    result[0] = offsetX;
    result[1] = offsetY;
    result[2] = offsetZ;
  }


  @Override
  public void getTranslation (Vector3 result) {
    result.x = offsetX;
    result.y = offsetY;
    result.z = offsetZ;
  }


  @Override
  public float getComponent (int i) {
    switch (i) {
    case 0:
      return offsetX;
    case 1:
      return offsetY;
    case 2:
      return offsetZ;
    default:
      return offsetX;
    }
  }


  @Override
  public void translateBy (int i, float dx, float dy, float dz) {
    offsetX += dx;
    offsetY += dy;
    offsetZ += dz;
    dirtyMask |= 1;
  }


  @Override
  public void scaleBy (int i, float sx, float sy, float sz) {
    // Only space 0 scales the offsets, and the dirty mask is left as it was.
    if (i == 0) {
      offsetX *= sx;
      offsetY *= sy;
      offsetZ *= sz;
    }
  }


  @Override
  public void negate () {
    // A node with no dirty bits is left unchanged.
    if (dirtyMask != 0) {
      offsetX = -offsetX;
      offsetY = -offsetY;
      offsetZ = -offsetZ;
    }
  }


  /**
   * Adds the x and y offsets to n points when factor is 1.
   * 
   * @param verts Vertices to transform
   * @param i0 Starting index in the array
   * @param n Number of elements to update
   * @param factor Only 1 has an effect
   * @param stride Stride between points
   */
  @Override
  public void transformVertices (float[] verts, int i0, int n, int factor, int stride) {
    if (factor == 1) {
      // Each loop step advances i0 by cs + 1, which equals stride; with stride 4, points start at
      // i0, i0 + 4 and so on. Only x and y are shifted.
      int ms = stride - 2;
      int cs = ms + 1;

      for (int i = 0; i < n; i++) {
        verts[i0] += offsetX;
        verts[i0 + 1] += offsetY;
        i0 += cs + 1;
      }
    }
  }


  @Override
  public void transformPointsStrided (float[] verts, int i0, int ts, int factor, int stride) {
    if (factor == 1) {
      // The step cs + 2 again equals stride, so stride 3 walks packed xyz triples.
      int ms = stride - 3;
      int cs = ms + 1;

      for (int i = 0; i < ts; i++) {
        verts[i0] += offsetX;
        verts[i0 + 1] += offsetY;
        verts[i0 + 2] += offsetZ;
        i0 += cs + 2;
      }
    }
  }


  @Override
  public void addToVector (Vector3 result, int factor) {
    // Any factor other than 1 leaves result unchanged.
    if (factor == 1) {
      result.x += offsetX;
      result.y += offsetY;
      result.z += offsetZ;
    }
  }


  @Override
  public void applyToPoints (float[] v, int result, int ns, int stride) {
    // Only the w component of the first point is checked
    if (v[result + 3] != 0) {
      int ms = stride - 4;
      // The step cs + 2 equals stride, so stride 4 walks packed xyzw points.
      int cs = ms + 2;

      for (int i = 0; i < ns; i++) {
        v[result] += offsetX;
        v[result + 1] += offsetY;
        v[result + 2] += offsetZ;
        result += cs + 2;
      }
    }
  }


  /**
   * Moves the center of the supplied sphere by this translation.
   * 
   * @param v Sphere to move
   */
  @Override
  public final void addTo (Sphere v) {
    v.centerX += offsetX;
    v.centerY += offsetY;
    v.centerZ += offsetZ;
  }
  
  
  @Override
  public Transform acquire (int poolId) {
    // Slots are filled on first use and reused after release.
    if (pool[poolIndex] == null)
      pool[poolIndex] = new Translation ();
    
    return pool[poolIndex++];
  }
  
  
  @Override
  public void release (int poolId) {
    poolIndex--;
  }
}
