/*
 * Holds fog settings on top of PointAttributes and writes them to GL10. setMode converts the mode
 * into fogMode through GlConstants.toGlMipFilter, and setSpriteMode unpacks a packed colour into
 * fogColor. apply sends both, plus either the minSize/maxSize pair or size depending on mode,
 * while GlRenderer.applyFogState enables or disables the capability itself; resetFog restores
 * fixed parameter values.
 */
package com.nornetor.gl.fixed;

import com.nornetor.scene.node.ColorUtil;
import com.nornetor.render.node.RenderContext;
import com.nornetor.render.state.PointAttributes;

import javax.microedition.khronos.opengles.GL10;

public class FogState extends PointAttributes {
   private final float[] fogColor = new float[4];
   private int fogMode;

   public FogState(FogState copy) {
      super(copy);
      // The converted mode and the fog color are copied here; other fields come from the superclass copy.
      this.fogMode = copy.fogMode;
      // fogColor is final, so the values are copied into this instance's own array instead of
      // sharing the other one.
      System.arraycopy(copy.fogColor, 0, this.fogColor, 0, this.fogColor.length);
   }

   public FogState(RenderContext factory) {
      super(factory);
      this.resetDefaults();
   }

   @Override
   public Object copy() {
      return new FogState(this);
   }

   @Override
   public void setMode(int value) {
      super.setMode(value);
      this.fogMode = GlConstants.toGlMipFilter(value);
   }

   @Override
   public void setSpriteMode(int value) {
      super.setSpriteMode(value);
      ColorUtil.unpackColor(value, 2, this.fogColor, 0);
   }

   public void apply(GL10 gl) {
      gl.glFogf(2917, (float)this.fogMode);
      // Mode 0 sends the minSize/maxSize pair as the range; any other mode sends only size.
      if (this.mode == 0) {
         gl.glFogf(2915, this.minSize);
         gl.glFogf(2916, this.maxSize);
      } else {
         gl.glFogf(2914, this.size);
      }

      gl.glFogfv(2918, this.fogColor, 0);
   }

   public static void resetFog(GL10 gl) {
      // The capability is enabled around the parameter calls and disabled again, so the reset
      // leaves it off with known parameters.
      gl.glEnable(2912);
      gl.glFogf(2917, 2048.0F);
      gl.glFogf(2914, 1.0F);
      gl.glFogf(2915, 0.0F);
      gl.glFogf(2916, 1.0F);
      gl.glDisable(2912);
   }
}
