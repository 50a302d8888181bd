/*
 * Render state node that carries one int, the selector EglHost.updateNode stores after uploading
 * the node's image, exposed through IntValue.
 */
package com.nornetor.gl.render;

import com.nornetor.buffer.IntValue;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.node.RenderState;

//---------------------------------------------------------------------------

public class IndexNode extends RenderState implements IntValue {

 //---------------------------------------------------------------------------

 public int index;

 //---------------------------------------------------------------------------

 IndexNode(RenderContext renderContext) {
  super(renderContext);

  // -1 means no uploaded image; updateNode sets it back to -1 on release.
  index = -1;
 }

 //---------------------------------------------------------------------------

 @Override
 public void setValue(int value) {
  index = value;
 }

 //---------------------------------------------------------------------------

 @Override
 public final int getValue() {
  return index;
 }
}
