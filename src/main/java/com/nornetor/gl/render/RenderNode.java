/*
 * GL-side IndexedPrimitive with only its two constructors; BufferNode builds on it and NodeFactory
 * creates it for node type 407.
 */
package com.nornetor.gl.render;

import com.nornetor.render.node.IndexedPrimitive;
import com.nornetor.render.node.RenderContext;

//-------------------------------------------------------------------------------

public class RenderNode extends IndexedPrimitive {

 //---------------------------------------------------------------------------

 protected RenderNode(RenderContext renderContext) {
  super(renderContext);
 }

 //---------------------------------------------------------------------------

 protected RenderNode(RenderNode that) {
  super(that);
 }
}
