package com.nornetor.gl.render;

import com.nornetor.render.state.AppearanceUpdater;
import com.nornetor.render.state.AttributeFactory;
import com.nornetor.resource.ResourceBank;

//---------------------------------------------------------------------------

public abstract class NodeFactory extends AttributeFactory {

 //---------------------------------------------------------------------------

 protected NodeFactory(ResourceBank resourceBank) {
  super(resourceBank);
 }

 //---------------------------------------------------------------------------

 @Override
 protected Object createObject(int nodeType, int slot, Object mode) {
  Object created;

  // Type codes built by this GL layer; any other code goes to AttributeFactory.
  switch (nodeType) {
   case 407:
    created = new RenderNode(this);
    break;

   case 405:
    // 405 matches the type code VertexArrayNode passes to its own superclass.
    created = new VertexArrayNode(this, slot);
    break;

   case 422:
    created = new ByteBufferNode(this, slot);
    break;

   case 406:
    // getIntParam reads the primitive count that NodeGroup is built with. The GL vertex buffer
    // is the NodeGroup that keeps its data in direct storage (setInterleaved).
    created = new VertexBuffer(this, getIntParam(mode, 0, 0));
    break;

   case 421:
    created = new AppearanceUpdater(this);
    break;

   case 415:
    created = new IndexNode(this);
    break;

   default:
    created = super.createObject(nodeType, slot, mode);
    break;
  }

  return created;
 }
}
