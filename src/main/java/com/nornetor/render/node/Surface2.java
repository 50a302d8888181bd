/*
 * Holds an image with texture offset, blend, depth, colour and mirrored settings, and resolves the
 * device RenderState for them on demand. Every setter marks the surface dirty; getRenderState then
 * asks the owner device's findOrCreate for a state, releases the previous one through the device
 * and adds a reference to the new one. The copy constructor shares the original's state with its
 * own added reference, so each surface releases its own in onDispose. isSameAs and hashOf compare
 * the settings directly rather than through the render state.
 */
package com.nornetor.render.node;

import com.nornetor.core.ref.References;
import com.nornetor.c.log.Log2;
import com.nornetor.c.q.matrix.Transform;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.c.n.anim.AnimFactory;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.core.util.Hasher;
import com.nornetor.core.util.ObjectCopier;

public class Surface2 extends AbstractRenderable
     implements Hasher
{
     /**
      * Blend defaults used by the constructor, 0, 2 and 2; setAltBlend sets the same triple, while
      * setDefaultBlend uses 2, 2, 2.
      */
     private static byte defaultX = 0;
     private static byte defaultY = 2;

     private static byte defaultZ = 2;

     protected ImageData material;
     protected RenderState renderState;
     /**
      * Set by each setter and cleared by getRenderState after a lookup.
      */
     private boolean dirty;
     private boolean mirrored;
     protected byte texX;
     protected byte texY;
     protected byte blendX;
     protected byte blendY;
     protected byte blendZ;
     protected byte depth;
     protected int color;
     protected Transform texture;

     /**
      * New surfaces start at offset 0, 0, the default blend, depth 3 and colour 0, and these calls
      * leave dirty set, so the first getRenderState does a lookup.
      */
     protected Surface2(RenderContext context)
     {
          super(context, 404);
          addFlags(32);
          setTexOffset(0, 0);
          setBlend(getDefaultX(), getDefaultY(), getDefaultZ());
          setDepth2(3);
          setColor(0);
     }

     /**
      * The image reference is taken through References.assign, and the texture transform is copied
      * through ObjectCopier rather than shared.
      */
     protected Surface2(Surface2 original)
     {
          super(original);
          this.material = ((ImageData)References.assign(this, original.material, null));
          this.renderState = original.renderState;
          if (this.renderState != null)
          {
               this.renderState.addRef();
          }
          this.dirty = original.dirty;
          this.mirrored = original.mirrored;
          this.texX = original.texX;
          this.texY = original.texY;
          this.blendX = original.blendX;
          this.blendY = original.blendY;
          this.blendZ = original.blendZ;
          this.depth = original.depth;
          this.color = original.color;
          this.texture = ((Transform)ObjectCopier.copyOf(original.texture));
     }

     @Override
     public Object copy()
     {
          return new Surface2(this);
     }

     /**
      * Gives up the image reference and hands the render state back to the device; the renderState
      * field itself is left as it is.
      */
     @Override
     protected void onDispose()
     {
          super.onDispose();
          if (this.material != null)
          {
               this.material = ((ImageData)References.assign(this, null, this.material));
          }
          if (this.renderState != null)
          {
               getOwnerSurface().releaseRenderable(this.renderState);
          }
     }

     public boolean isSameAs(Surface2 other)
     {
          if (this.texture == null != (other.texture == null))
          {
               return false;
          }
          if ((this.texture != null) && (other.texture != null))
          {
               Log2.failUnimplemented("Tex2D", "isEqual");
          }
          return (this.material == other.material) && (this.texX == other.texX) && (this.texY == other.texY) && (this.blendX == other.blendX) && (this.blendY == other.blendY) && (this.blendZ == other.blendZ) && (this.depth == other.depth) && (this.color == other.color) && (this.mirrored == other.mirrored);
     }

     @Override
     public int hashOf(Object o)
     {
          if ((o instanceof Surface2))
          {
               Surface2 other = (Surface2)o;
               if (isSameAs(other))
               {
                    return 0;
               }
          }
          return -1;
     }

     /**
      * m must not be null, since hasFlag is called on it. An image with flag 64 is never mirrored;
      * otherwise mirrored follows the device's isTex2DAlphaPremultiplied.
      */
     public void setMaterial(ImageData m)
     {
          this.material = ((ImageData)References.assign(this, m, this.material));
          if (m.hasFlag(64))
          {
               setMirrored(false);
          }
          else
          {
               setMirrored(getOwnerSurface().isTex2DAlphaPremultiplied());
          }
          this.dirty = true;
     }

     public final ImageData getMaterial()
     {
          return this.material;
     }

     public void setTexOffset(int u, int v)
     {
          this.texX = ((byte)u);
          this.texY = ((byte)v);
          this.dirty = true;
     }

     public static int getDefaultX()
     {
          return defaultX;
     }

     public static int getDefaultY()
     {
          return defaultY;
     }

     public static int getDefaultZ()
     {
          return defaultZ;
     }

     public void setBlend(int bx, int by, int bz)
     {
          this.blendX = ((byte)bx);
          this.blendY = ((byte)by);
          this.blendZ = ((byte)bz);
          this.dirty = true;
     }

     public final void setDefaultBlend()
     {
          setBlend(2, 2, 2);
     }

     public final void setAltBlend()
     {
          setBlend(0, 2, 2);
     }

     public static boolean isNonZero(int b)
     {
          return b != 0;
     }

     public void setDepth2(int d)
     {
          this.depth = ((byte)d);
          this.dirty = true;
     }

     public final int getDepth()
     {
          return this.depth;
     }

     public void setColor(int c)
     {
          this.color = c;
          this.dirty = true;
     }

     public final int getColor()
     {
          return this.color;
     }

     public final RenderState getRenderState()
     {
          // Look up a shared state again after any setting changed
          if ((this.renderState == null) || (this.dirty))
          {
               RenderDevice dev = getOwnerSurface();
               // Depth and colour are not passed, so changing only them leads to a lookup with
               // unchanged inputs.
               RenderState s = dev.findOrCreate(this.material, this.texX, this.texY, this.blendX, this.blendY, this.blendZ, this.mirrored, 1);
               // When the device returns the state already held, no reference changes; a null
               // result leaves the surface with no state.
               if (s != this.renderState)
               {
                    if (this.renderState != null)
                    {
                         dev.releaseRenderable(this.renderState);
                    }
                    this.renderState = s;
                    if (this.renderState != null)
                    {
                         this.renderState.addRef();
                    }
               }
               this.dirty = false;
          }
          return this.renderState;
     }

     public final Transform getTexture()
     {
          return this.texture;
     }

     public void setMirrored(boolean b)
     {
          this.mirrored = b;
          this.dirty = true;
     }

     public final boolean isMirrored()
     {
          return this.mirrored;
     }

     @Override
     public boolean readFloats(int prop, float[] v)
     {
          boolean handled = super.readFloats(prop, v);
          if (!handled)
          {
               if (this.texture == null)
               {
                    handled = false;
               }
               else
               {
                    handled = AnimFactory.applyVector(this.texture, prop, v);
               }
               if (!handled)
               {
                    switch (prop)
                    {
                    case 18:
                         // Replace the color channels, keep the current alpha byte
                         int c = this.color;
                         // For a colour of 0x80112233 the result keeps 0x80000000 and ORs in what
                         // ColorUtil.readArgb reads from v; setColor then marks the surface dirty.
                         c = ColorUtil.readArgb(0, v, 0) | c & 0xFF000000;

                         setColor(c);

                         handled = true;
                    }
               }
          }
          return handled;
     }

     /**
      * Looks the shared render state up now rather than at the first draw.
      */
     public final void resolve()
     {
          getRenderState();
     }
}
