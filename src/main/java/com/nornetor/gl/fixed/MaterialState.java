/*
 * Appearance that, when applied to a GlRenderer, passes its depth/blend, fog, material,
 * render-flag and texture parts through the renderer's caching apply methods, in that order.
 */
package com.nornetor.gl.fixed;

import com.nornetor.render.node.RenderTarget;
import com.nornetor.render.state.Appearance;

public class MaterialState extends Appearance {
   protected MaterialState(StateFactory factory) {
      super(factory);
   }

   protected MaterialState(MaterialState copy) {
      super(copy);
   }

   @Override
   public Object copy() {
      return new MaterialState(this);
   }

   /**
    * state must be a GlRenderer. alpha is 0..255 and is divided by 255 for the material, so 128
    * gives about 0.502. Missing colour and stencil parts fall back to defaults, while null fog and
    * material parts reach the renderer's null paths.
    */
   @Override
   public void applyState(RenderTarget state, int alpha) {
      GlRenderer glState = (GlRenderer)state;
      glState.applyDepthState(this.colorAttrs == null ? this.defaultColor : this.colorAttrs);
      glState.applyFogState(this.pointAttrs);
      glState.applyMaterial(this.lightAttrs, alpha / 255.0F);
      glState.applyShader(this.stencilAttrs == null ? this.defaultStencil : this.stencilAttrs);
      glState.bindTextures(this.slots);
   }
}
