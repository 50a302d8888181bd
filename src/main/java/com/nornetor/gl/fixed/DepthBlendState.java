/*
 * Turns the depth, colour-mask, alpha-test, blending and polygon-offset settings held by
 * ColorAttributes into GL10 calls. setCombineMode stores the raw value through the superclass and
 * keeps its converted form from GlConstants.toGlDepthFunc, which apply later passes to glAlphaFunc
 * with threshold. GlRenderer.applyDepthState calls apply only when the bound object changes, and
 * reset puts the same capabilities back to a fixed starting point during renderer reset.
 */
package com.nornetor.gl.fixed;

import com.nornetor.render.node.RenderContext;
import com.nornetor.render.state.ColorAttributes;

import javax.microedition.khronos.opengles.GL10;

public class DepthBlendState extends ColorAttributes {
   /**
    * GL comparison value converted once in setCombineMode, so apply needs no lookup.
    */
   private int alphaFunc;

   public DepthBlendState(RenderContext factory) {
      super(factory);
   }

   @Override
   public void setCombineMode(int value) {
      super.setCombineMode(value);
      this.alphaFunc = GlConstants.toGlDepthFunc(value);
   }

   public void apply(GlRenderer renderer) {
      GL10 gl = renderer.gl;
      // redMask gates capability 2929, and greenMask reaches glDepthMask only while it is on; when
      // it is off the depth mask call is skipped and GL keeps whatever mask was set last.
      if (this.redMask) {
         gl.glEnable(2929);
         gl.glDepthMask(this.greenMask);
      } else {
         gl.glDisable(2929);
      }

      // The RGB write masks follow blueMask; the last mask follows alphaMask.
      gl.glColorMask(this.blueMask, this.blueMask, this.blueMask, this.alphaMask);
      if (this.alphaMask) {
         gl.glEnable(3008);
         gl.glAlphaFunc(this.alphaFunc, this.threshold);
      } else {
         gl.glDisable(3008);
      }

      // Factor indices 1 and 0 are treated as the no-blend pair and disable blending; any other
      // pair goes through GlConstants.blendTable, so both indices must lie within that table.
      if (this.sourceFactor == 1 && this.destFactor == 0) {
         gl.glDisable(3042);
      } else {
         gl.glEnable(3042);
         gl.glBlendFunc(GlConstants.blendTable[this.sourceFactor], GlConstants.blendTable[this.destFactor]);
      }

      // Polygon offset is switched on only when at least one of the two values is non-zero.
      if (this.offsetFactor == 0.0F && this.offsetUnits == 0.0F) {
         gl.glDisable(32823);
      } else {
         gl.glEnable(32823);
         gl.glPolygonOffset(this.offsetFactor, this.offsetUnits);
      }

   }

   /**
    * 2929 is enabled around glDepthMask(true) and disabled again, leaving depth writes on with the
    * capability off.
    */
   public static void reset(GL10 gl) {
      gl.glEnable(2929);
      gl.glDepthMask(true);
      gl.glDisable(2929);
      gl.glColorMask(true, true, true, true);
      gl.glDisable(3008);
      gl.glDisable(3042);
      gl.glPolygonOffset(0.0F, 0.0F);
   }
}
