/*
 * Groups a surface, a render state, two transforms and a dirty mark; reset sets each back to null
 * or false, and the constructor starts from there.
 */
package com.nornetor.render.node;

import com.nornetor.c.q.matrix.RotatableTransform;
import com.nornetor.c.q.matrix.UniformScaleTransform;

public class RenderParams
{
     public Surface2 primitive;
     public RenderState state;
     public RotatableTransform textureRef;
     public UniformScaleTransform sampler;
     public boolean dirty;

     public RenderParams()
     {
          reset();
     }

     public void reset()
     {
          this.primitive = null;
          this.state = null;
          this.textureRef = null;
          this.sampler = null;
          this.dirty = false;
     }
}
