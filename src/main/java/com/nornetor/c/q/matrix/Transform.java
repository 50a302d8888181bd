package com.nornetor.c.q.matrix;

import com.nornetor.mathutil.MathUtil;
import com.nornetor.c.q.geometry.Sphere;
import com.nornetor.c.q.math.Quaternion;
import com.nornetor.c.q.shape.Shape;
import com.nornetor.math.vector.Vector3;
import com.nornetor.core.util.Copyable;

/**
 * Abstract base for transform nodes made of scale, rotation and translation parts. Subclasses
 * must also implement the Copyable interface.
 */
public abstract class Transform implements Copyable {
  protected static final Shape defaultMaterial = MathUtil.DEFAULT_SHAPE;
  /**
   * The low four bits hold the type id, and bit 0x10 set in both nodes lets applyFrom bridge
   * through getSample. Fixed after construction.
   */
  protected final short typeBits;
  /**
   * Bit 1 marks translation, 2 scale and 4 rotation, as read by blend; 0 means no part is set.
   */
  protected short dirtyMask;
  /**
   * Static scratch shared by every node, so applyFrom, applySample, blend and blendSample must not
   * run concurrently or nest.
   */
  private static final float[] scratchQuat = new float[4];
  private static final Vector3 scratchVector = new Vector3 ();
  private static final Vector3 scratchVectorB = new Vector3 ();


  public Transform (int typeBits) {
    this.typeBits = (short) typeBits;
  }


  public Transform (Transform src) {
    this.typeBits = src.typeBits;
    // Copies only the base fields; subclasses copy their own.
    this.dirtyMask = src.dirtyMask;
  }
  
  
  /**
   * flags is ignored; this is always a full copy.
   */
  public Transform copyNode (int flags) {
    return (Transform) copy ();
  }


  /**
   * Modifies a destination node to suit a different source. Returns null without a source and a
   * fresh copy of the source without a destination. Otherwise the fields are filled in using the
   * source's fields.
   * 
   * @param dest
   * @param src
   * @return Copied or modified object
   */
  protected static Transform copyInto (Transform dest, Transform src) {
    // A null src returns null even when dest is given.
    if (src == null)
      return null;
    if (dest == null)
      return (Transform) src.copy ();
    // dest must be able to take src's fields, since copyFrom expects a node of the same type.
    dest.copyFrom (src);
    return dest;
  }


  /**
   * Copies the fields of a node of the same type.
   * 
   * @param rhs
   */
  protected abstract void copyFrom (Transform rhs);


  /**
   * @return Type identifier held in the low four type bits
   */
  public final int getTypeId () {
    // Example: typeBits 0x15 gives 5.
    return typeBits & 0xf;
  }

  
  public final int getDirtyMask () {
    return dirtyMask;
  }
  
  
  public final boolean isClean () {
    return dirtyMask == 0;
  }


  public abstract float getScaleComponent (int i);


  public void invalidate () {}


  /**
   * Writes this node as a 4x4 matrix.
   * 
   * @param output The matrix to write values to
   * @param order 0 for row-major, any other value for column-major
   */
  public abstract void writeMatrix (float[] output, int order);


  /**
   * Transforms n homogeneous points in place.
   * 
   * @param v Point data
   * @param result Index of the first point
   * @param n Number of points
   * @param stride Stride between points
   */
  public abstract void applyToPoints (float[] v, int result, int n, int stride);


  public abstract void transformPointsStrided (float[] verts, int i0, int ts, int factor, int stride);


  public abstract void getTranslation (Vector3 result);


  public abstract void getTranslationArray (float[] v);


  public abstract void setAxis (int i, float s);


  public void setAxisFrom (int i, Vector3 t) {
    // Translates by t in space i rather than calling setAxis.
    translateBy (i, t.x, t.y, t.z);
  }


  public abstract void translateBy (int i, float dx, float dy, float dz);


  /**
   * Applies a rotation in the given space.
   */
  public abstract void setRotationAxis (int space, float angle, float x, float y, float z);


  public void setRotation (float x, float y, float z, float s) {}


  public void applyRotation (float x, float y, float z, float s) {}


  public float getAxisScale (int 	index) {
    return 0;
  }


  public void setAxisScale (int index, float value) {}


  public abstract float getComponent (int i);


  public abstract int getComponentCount ();


  /**
   * Scales by the supplied factors in the given space.
   * 
   * @param i Space
   */
  public abstract void scaleBy (int i, float dx, float dy, float dz);


  /**
   * Negates the transform where supported.
   */
  public void negate () {}


  /**
   * Sets the scale factors where supported.
   */
  public void setScale (float x, float y, float z) {}


  /**
   * Sets a perspective projection (full vertical angle in radians, aspect, near and far) where
   * supported.
   */
  public void setPerspective (float fovy, float aspect, float near, float far) {}


  public float getScaleX () {
    return 1;
  }


  public float getScaleY () {
    return 1;
  }


  public float getScaleZ () {
    return 1;
  }


  public void setVectors (Vector3 first, Vector3 second) {}


  public void setBasis (Vector3 x, Vector3 y, Vector3 z) {}


  /**
   * Transforms n two-component points in place where supported.
   */
  public void transformVertices (float[] verts, int i0, int n, int factor, int stride) {}


  public void accumulate (Vector3 point) {}


  public void setScaleComponent (int index, float value) {}


  public void setUniformScale (float r) {
    // Has no effect unless setScale is overridden.
    setScale (r, r, r);
  }


  /**
   * Moves the given sphere by this transform where supported.
   * 
   * @param v Sphere to move
   */
  public void addTo (Sphere v) {}


  public abstract void addToVector (Vector3 result, int i1);


  public boolean isSupported (int i) {
    return false;
  }


  protected Matrix4 getSample () {
    return null;
  }


  public abstract void setTranslationXYZ (float x, float y, float z);


  public final void setTranslation (Vector3 v) {
    setTranslationXYZ (v.x, v.y, v.z);
  }


  public final void setTranslationFrom (float[] v) {
    // v needs at least three entries.
    setTranslationXYZ (v[0], v[1], v[2]);
  }


  public abstract void fillOnes (Vector3 result);


  public abstract void fillOnes (float[] result);


  /**
   * Places the node at the given offset.
   */
  public final void applyFrom (Vector3 offset) {
    setTranslation (offset);
  }

  public final void applyFrom (Transform src) {
    // A clean source resets this node only if it is not clean already; nothing is copied.
    if (src.dirtyMask == 0) {
      if (dirtyMask != 0)
        resetIdentity ();
    }

    else if (typeBits == src.typeBits) {
      copyFrom (src);
    }

    // Bridging may be possible
    else if ((src.typeBits & typeBits & 0x10) != 0)
      applySample (src.getSample ());

    // Otherwise take the evaluated parts
    else {
      // Fallback: src is taken apart into scale, rotation and translation, and its mask tells the
      // target which parts are set.
      int order = src.evaluate (scratchVectorB, scratchQuat, scratchVector);
      setFromSampledValues (
          scratchVectorB.x, scratchVectorB.y, scratchVectorB.z,
          scratchQuat, order,
          scratchVector.x, scratchVector.y, scratchVector.z,
          src.dirtyMask);
    }
  }

  
  protected void applySample (Matrix4 src) {
    int order = src.evaluate (scratchVectorB, scratchQuat, scratchVector);
    setFromSampledValues (
      scratchVectorB.x, scratchVectorB.y, scratchVectorB.z,
        scratchQuat, order, 
        scratchVector.x, scratchVector.y, scratchVector.z,
        src.dirtyMask);
  }


  public abstract void setFromSampledValues (
    float sx, float sy, float sz, float[] rotation, int order, float tx, float ty, float tz, int mask);


  /**
   * Combines the set parts of src into this node. Operations 1 and 2 apply them in space 1 in
   * different orders, any other operation applies them in space 0.
   * 
   * @param op Operation
   * @param src Node to blend to this one
   */
  public void blend (int op, Transform src) {
    // A clean src leaves this node unchanged.
    if (src.dirtyMask != 0) {
      switch (op) {
      // Op 1 calls scale, rotation, translation in that order; op 2 and the default call
      // translation, rotation, scale.
      case 1:
        if ((src.dirtyMask & 2) != 0) {
          src.fillOnes (scratchVectorB);
          scaleBy (1, scratchVectorB.x, scratchVectorB.y, scratchVectorB.z);
        }
        if ((src.dirtyMask & 4) != 0) {
          // The rotation comes from fillDefaultRotation, which in the base writes the identity
          // whatever src holds.
          src.fillDefaultRotation (scratchQuat);
          setRotationAxis (1, scratchQuat[0], scratchQuat[1], scratchQuat[2], scratchQuat[3]);
        }
        if ((src.dirtyMask & 1) != 0) {
          src.getTranslation (scratchVector);
          translateBy (1, scratchVector.x, scratchVector.y, scratchVector.z);
        }
        break;
      case 2:
        if ((src.dirtyMask & 1) != 0) {
          src.getTranslation (scratchVector);
          translateBy (1, scratchVector.x, scratchVector.y, scratchVector.z);
        }
        if ((src.dirtyMask & 4) != 0) {
          src.fillDefaultRotation (scratchQuat);
          setRotationAxis (1, scratchQuat[0], scratchQuat[1], scratchQuat[2], scratchQuat[3]);
        }
        if ((src.dirtyMask & 2) != 0) {
          src.fillOnes (scratchVectorB);
          scaleBy (1, scratchVectorB.x, scratchVectorB.y, scratchVectorB.z);
        }
        break;
      default:
        if ((src.dirtyMask & 1) != 0) {
          src.getTranslation (scratchVector);
          translateBy (0, scratchVector.x, scratchVector.y, scratchVector.z);
        }
        if ((src.dirtyMask & 4) != 0) {
          src.fillDefaultRotation (scratchQuat);
          setRotationAxis (0, scratchQuat[0], scratchQuat[1], scratchQuat[2], scratchQuat[3]);
        }
        if ((src.dirtyMask & 2) != 0) {
          src.fillOnes (scratchVectorB);
          scaleBy (0, scratchVectorB.x, scratchVectorB.y, scratchVectorB.z);
        }
        break;
      }
    }
  }


  protected void blendSample (int op, Matrix4 sample) {
    // The sample is evaluated before the switch, even for op 2, which then does nothing.
    sample.evaluate (scratchVectorB, scratchQuat, scratchVector);

    switch (op) {
    case 1:
      if ((sample.dirtyMask & 2) != 0)
        scaleBy (1, scratchVectorB.x, scratchVectorB.y, scratchVectorB.z);
      if ((sample.dirtyMask & 4) != 0)
        setRotationAxis (1, scratchQuat[0], scratchQuat[1], scratchQuat[2], scratchQuat[3]);
      if ((sample.dirtyMask & 1) != 0)
        translateBy (1, scratchVector.x, scratchVector.y, scratchVector.z);
      break;
    case 2:
      break;
    default:
      if ((sample.dirtyMask & 1) != 0)
        translateBy (0, scratchVector.x, scratchVector.y, scratchVector.z);
      if ((sample.dirtyMask & 4) != 0)
        setRotationAxis (0, scratchQuat[0], scratchQuat[1], scratchQuat[2], scratchQuat[3]);
      if ((sample.dirtyMask & 2) != 0)
        scaleBy (0, scratchVectorB.x, scratchVectorB.y, scratchVectorB.z);
      break;
    }
  }


  public abstract int evaluate (Vector3 scale, float[] rotation, Vector3 translate);


  public void reset () {}


  public abstract void resetIdentity ();


  public void fillDefaultRotation (float[] result) {
    // The identity here comes from MathUtil.IDENTITY_QUAT, while copyIdentity uses
    // Quaternion.IDENTITY. result needs four entries.
    System.arraycopy (MathUtil.IDENTITY_QUAT, 0, result, 0, 4);
  }


  public void copyIdentity (float[] result) {
    System.arraycopy (Quaternion.IDENTITY, 0, result, 0, 4);
  }
  
  
  public abstract Transform acquire (int poolId);
  
  
  public abstract void release (int poolId);

  // Other names and forms the callers use.

  /** Translation component i (0 x, 1 y, 2 z). */
  public final float getTranslation (int i) {
    return getComponent (i);
  }

  public final void copyTranslation (Vector3 result) {
    getTranslation (result);
  }

  /** The rotation about axis i. */
  public final float getRotation (int i) {
    return getAxisScale (i);
  }

  public final float getValue (int i) {
    return getAxisScale (i);
  }

  public final void setRotation (int i, float angle) {
    setAxisScale (i, angle);
  }

  public final float getScale (int i) {
    return getScaleComponent (i);
  }

  public final void setOffset (int i, float v) {
    setAxis (i, v);
  }

  public final void setComponent (int i, Vector3 t) {
    setAxisFrom (i, t);
  }

  public final void setPosition (float x, float y, float z) {
    setTranslationXYZ (x, y, z);
  }

  public final void setPosition (Vector3 v) {
    setTranslation (v);
  }

  public final void translate (float x, float y, float z) {
    setTranslationXYZ (x, y, z);
  }

  public final void offset (float x, float y, float z) {
    setTranslationXYZ (x, y, z);
  }

  public final Transform obtainTemp (int poolId) {
    return acquire (poolId);
  }

  public final void releaseTemp (int poolId) {
    release (poolId);
  }

  public final void setEquals (Transform src) {
    applyFrom (src);
  }

  public final void setTransform (Transform src) {
    applyFrom (src);
  }

  public final void set (Transform src) {
    applyFrom (src);
  }

  public final void setAt (int i, Transform src) {
    applyFrom (src);
  }

  public final void combine (int op, Transform src) {
    blend (op, src);
  }

  public final void transform (Vector3 v, int factor) {
    addToVector (v, factor);
  }

  public final void transformVector (Vector3 v, int factor) {
    addToVector (v, factor);
  }

  public final void setDirection (Vector3 first, Vector3 second) {
    setVectors (first, second);
  }

  public final int getKind () {
    return getTypeId ();
  }

  public final void dispose () {
    resetIdentity ();
  }
}
