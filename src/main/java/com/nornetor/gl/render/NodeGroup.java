/*
 * GL vertex group whose primitive arrays are VertexArrayNode instances, drawn by handing them with
 * the base and bone transforms to RenderState.drawPrimitives. gatherNodes builds such an array
 * from loose attribute arrays in static scratch storage.
 */
package com.nornetor.gl.render;

import com.nornetor.array.ArrayUtil;
import com.nornetor.render.node.AttribArray;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderTarget;
import com.nornetor.render.node.VertexBuffer2;

//---------------------------------------------------------------------------

public class NodeGroup extends VertexBuffer2 {

 //---------------------------------------------------------------------------

 private static VertexArrayNode pool[] = new VertexArrayNode[5];
 /**
  * One preallocated array for each count from 1 to 5, so gatherNodes returns an exactly sized
  * array without allocating; the next call reuses it.
  */
 private static VertexArrayNode poolBySize[][] 
  = { new VertexArrayNode[1],
      new VertexArrayNode[2],
      new VertexArrayNode[3],
      new VertexArrayNode[4],
      new VertexArrayNode[5] };

 //---------------------------------------------------------------------------

 protected NodeGroup(RenderContext renderContext, int primitiveCount) {
  super(renderContext, primitiveCount);
 }
 
 //---------------------------------------------------------------------------

 protected NodeGroup(NodeGroup parent) {
  super(parent);
 }

 //---------------------------------------------------------------------------

 @Override
 public Object copy() {
  return new NodeGroup(this);
 }

 //---------------------------------------------------------------------------

 @Override
 protected AttribArray[] newPrimitiveArray(int count) {
  // This array type is what lets applyTo cast primitives back to VertexArrayNode[].
  return new VertexArrayNode[count];
 }

 //---------------------------------------------------------------------------

 protected void applyTo(RenderTarget renderState) {
  ((RenderState)renderState).drawPrimitives((VertexArrayNode[])primitives, baseTransform, (activeCount == 0)? null : boneTransforms);
 }

 //---------------------------------------------------------------------------

 protected static VertexArrayNode[] gatherNodes(AttribArray positionArray, AttribArray normalArray, AttribArray colorArray, AttribArray textureArrays[]) {
  // Non-null arrays are packed in the order position, normal, color, textures; position, color and
  // two textures give count 4 and poolBySize[3]. Count 0 would index poolBySize[-1] and more than
  // 5 overflows pool, so callers must pass between one and five arrays.
  int count = 0;

  if (positionArray != null)
   pool[count++] = (VertexArrayNode)positionArray;

  if (normalArray != null)
   pool[count++] = (VertexArrayNode)normalArray;

  if (colorArray != null)
   pool[count++] = (VertexArrayNode)colorArray;

  if (textureArrays != null)
   count += ArrayUtil.copyNonNull(pool, count, textureArrays, 0, textureArrays.length);

  VertexArrayNode arrays[] = poolBySize[count-1];
  System.arraycopy(pool, 0, arrays, 0, count);

  return arrays;
 }
}
