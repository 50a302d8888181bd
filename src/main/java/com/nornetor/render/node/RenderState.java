/*
 * Keeps one combination of image, two texture settings, three blend settings and an enabled flag
 * as a reference-counted element. matches compares all seven, so an existing state with equal
 * settings can be found, and getUsage reports the reference count. The texture-view getters read
 * the same fields under other names: colour format is texMode, alpha format is texWrap, slot is
 * blendA and alpha preference is enabled.
 */
package com.nornetor.render.node;
import com.nornetor.c.element.RefCountedElement;
import com.nornetor.graphics.sprite.ImageData;

public abstract class RenderState extends RefCountedElement
{
     private ImageData material;
     private byte texMode;
     private byte texWrap;
     private byte blendA;
     private byte blendB;
     private byte blendC;
     private boolean enabled;

     protected RenderState(RenderContext context)
     {
          super(context, 415);

          clearFlags(16);
     }

     void setMaterial(ImageData m)
     {
          this.material = m;
     }

     public final ImageData getMaterial()
     {
          return this.material;
     }

     /**
      * Values are kept as bytes, so an argument of 200 is stored and returned as −56.
      */
     protected void setTexModes(int m, int w)
     {
          this.texMode = ((byte)m);
          this.texWrap = ((byte)w);
     }

     public final int getTexMode()
     {
          return this.texMode;
     }

     public final int getTexWrap()
     {
          return this.texWrap;
     }

     void setBlendModes(int a, int b, int c)
     {
          this.blendA = ((byte)a);
          this.blendB = ((byte)b);
          this.blendC = ((byte)c);
     }

     public final int getBlendA()
     {
          return this.blendA;
     }

     public final int getBlendB()
     {
          return this.blendB;
     }

     public final int getBlendC()
     {
          return this.blendC;
     }

     public void setEnabled(boolean e)
     {
          this.enabled = e;
     }

     public final boolean isEnabled()
     {
          return this.enabled;
     }

     /**
      * Byte fields are compared with int arguments, so a state set with 200 matches −56 but not
      * 200; the image is compared by identity.
      */
     public boolean matches(ImageData m, int tmode, int twrap, int blendA, int blendB, int blendC, boolean enabled)
     {
          return (this.material == m) && (this.texMode == tmode) && (this.texWrap == twrap) && (this.blendA == blendA) && (this.blendB == blendB) && (this.blendC == blendC) && (this.enabled == enabled);
     }

     /**
      * Index given by RenderDevice.register; 0 until registered.
      */
     private int index;

     public final void setIndex(int i)
     {
          this.index = i;
     }

     public final int getIndex()
     {
          return this.index;
     }

     /**
      * Number of users holding this binding.
      */
     public final int getUsage()
     {
          return getRefCount();
     }

     /*
      * The texture view of a binding: its image, the formats chosen for it and its slot.
      */
     public final ImageData getImage()
     {
          return this.material;
     }

     /**
      * Both sizes need a material to be set.
      */
     public final int getWidth()
     {
          return this.material.getWidth();
     }

     public final int getHeight()
     {
          return this.material.getHeight();
     }

     public final int getColorFormat()
     {
          return this.texMode;
     }

     public final int getAlphaFormat()
     {
          return this.texWrap;
     }

     public final int getSlot()
     {
          return this.blendA;
     }

     public final boolean isAlphaPreferred()
     {
          return this.enabled;
     }
}
