/*
 * Maps element ids to the fixed-function GL classes of this package and creates a new instance on
 * every call; any other id goes to NodeFactory.createNode.
 */
package com.nornetor.gl.fixed;

import com.nornetor.gl.render.NodeFactory;
import com.nornetor.resource.ResourceBank;

public class StateFactory extends NodeFactory {
   protected StateFactory(ResourceBank bank) {
      super(bank);
   }

   @Override
   protected Object createNode(int index, int flags, Object param) {
      switch(index) {
      case 101:
         // Id 101 builds the renderer, and the cast requires the device to be a GlRenderer2.
         return new GlRenderer((GlRenderer2)this.getDevice());
      case 403:
         return new LightState(this);
      case 404:
         return new TextureEnvState(this);
      case 408:
         return new FogState(this);
      case 409:
         return new DepthBlendState(this);
      case 410:
         return new RenderFlagsState(this);
      case 411:
         // 411 is also the id GlRenderer uses to create its default material.
         return new MaterialState2(this);
      case 412:
         return new MaterialState(this);
      default:
         return super.createNode(index, flags, param);
      }
   }
}
