/*
 * Morph target element that keeps a per-vertex delta result up to date lazily. Flag 32 marks the
 * source data stale and flag 64 marks the result stale. The setters raise these flags and
 * getResult clears them in order. The result is either a plain copy of the source (flag 16) or the
 * source minus the stored morph value, scaled by the weight. Component type 66 works on int arrays
 * in fixed point and any other type on float arrays.
 */
package com.nornetor.render.node;

import com.nornetor.array.ArrayUtil;
import com.nornetor.c.element.Element;
import com.nornetor.packing.ArrayUtils;

public class MorphTarget
  extends Element
{
  private short[] vertexSubset;
  private byte componentType;
  private float weight;
  private VertexBuffer2 targetBuffer;
  private Object morphValue;
  private Object source;
  private Object result;

  /**
   * Flags 96 set both 32 and 64, so the first getResult refreshes the source and then the result.
   */
  public MorphTarget(int componentType, boolean flagged)
  {
    super(418);
    this.componentType = ((byte)componentType);
    if (flagged) {
      addFlags(16);
    }
    addFlags(96);
  }

  public MorphTarget(MorphTarget mt)
  {
    super(mt);
    this.componentType = mt.componentType;
    this.weight = mt.weight;

    // The target buffer is shared with the original and gains a reference. The source and result
    // arrays are cloned.
    this.targetBuffer = mt.targetBuffer;
    if (this.targetBuffer != null) {
      this.targetBuffer.addRef();
    }
    this.morphValue = mt.morphValue;
    this.source = ArrayUtil.cloneArray(mt.source);
    this.result = ArrayUtil.cloneArray(mt.result);
  }

  @Override
  public Object copy()
  {
    return new MorphTarget(this);
  }

  public void setTargetBuffer(VertexBuffer2 buffer)
  {
    this.targetBuffer = buffer;
    addFlags(32);
  }

  public void setValue(Object value)
  {
    this.morphValue = value;
    addFlags(64);
  }

  public final Object getValue()
  {
    return this.morphValue;
  }

  public void setWeight(float weight)
  {
    // The result is marked stale only when the weight actually changes.
    if (weight != this.weight) {
      this.weight = weight;
      addFlags(64);
    }
  }

  public final float getWeight()
  {
    return this.weight;
  }

  public void setVertexSubset(short[] indices)
  {
    this.vertexSubset = indices;
    // Needs setTargetBuffer first, since the element count comes from the buffer's header
    // primitive. One array is allocated, and a clone of it becomes the result.
    this.source = createBuffer(this.targetBuffer.getHeaderPrimitive(), this.componentType, indices);
    this.result = ArrayUtil.cloneArray(this.source);

    addFlags(32);
  }

  private static void interpolate(Object from, Object to, Object out, int componentType, float mix)
  {
    int i = 0;

    if (componentType == 66) {
      int[] src0 = (int[])from;
      int[] src1 = (int[])to;
      int[] dest = (int[])out;

      int count = src0.length;

      // mix as 16.16 fixed point, reduced by 8 bits
      int mixIntegral = (int)(mix * 65536.0F) >> 8;
      for (; i < count; i++)
        dest[i] = ((src1[i] - src0[i]) * mixIntegral);
    }
    else {
      float[] src0 = (float[])from;
      float[] src1 = (float[])to;
      float[] dest = (float[])out;

      int count = src0.length;
      for (; i < count; i++)
        dest[i] = ((src1[i] - src0[i]) * mix);
    }
  }

  private void blendVertices()
  {
    // Exchanges data between the source and the header primitive. Flag 64 is then raised because
    // the result depends on the source.
    copyVertices(this.source, this.targetBuffer.getHeaderPrimitive(), this.componentType, this.vertexSubset, true);

    clearFlags(32);
    addFlags(64);
  }

  private void blendNormals()
  {
    // Flag 16 skips the blend and copies the source unchanged into the result.
    if (hasFlags(16))
    {
      ArrayUtil.copyIntoTyped(this.source, this.result);
    } else {
      interpolate(this.morphValue, this.source, this.result, this.componentType, this.weight);
    }

    clearFlags(64);
  }

  public final Object getResult()
  {
    if (this.result == null) {
      // A missing result builds full-size buffers through setVertexSubset with no subset.
      setVertexSubset((short[])null);
    }
    // Vertices come before normals because blendVertices sets flag 64 that blendNormals then
    // handles.
    if (hasFlags(32)) {
      blendVertices();
    }
    if (hasFlags(64)) {
      blendNormals();
    }
    return this.result;
  }

  public static Object createBuffer(AttribArray target, int componentType, short[] indices)
  {
    // Without indices, the count is the total of the target primitive.
    int count = indices == null ? target.getTotal() : indices.length;

    return ArrayUtils.newArray(componentType, count);
  }

  public static void copyVertices(Object src, AttribArray dest, int componentType, short[] indices, boolean indexFix)
  {
    if (indices != null) {
      throw new IllegalStateException("MorphTargetData.setVertexSubset(): Unimplemented subset functionality!");
    }
    short destFormat = dest.format;
    // Matching formats use setFrom directly; different formats go through copyConverted with the
    // global conversion mode.
    if (componentType == destFormat)
      dest.setFrom(src, componentType, 0, dest.vertices);
    else {
      ArrayUtil.copyConverted(dest.copyBuffer(), destFormat, src, componentType, NodeSettings.conversionMode);
    }

    if ((indexFix) && (componentType == 66))
      fixIndices(src);
  }

  private static void fixIndices(Object values)
  {
    int[] source = (int[])values;
    // Shifts every int value right by 8 bits in place.
    ArrayUtil.shiftRight(source, 8, 0, source.length);
  }
}
