/*
 * Font that renders the glyphs of a wrapped TextLayout into its own image. The wrapped layout
 * supplies measurements and drawChar, and setCurrentInstance copies its line height as weight plus
 * its font's height, style and paint values. relayout creates or reuses an image of the text size
 * and fills it through createCharImages, which draws each character of the source set into its
 * glyph cell. paintSize also reaches the wrapped layout when it is Paintable.
 */
package com.nornetor.c.n.text;

import com.nornetor.scene.node.Canvas2;
import com.nornetor.scene.node.ColorUtil;
import com.nornetor.scene.node.Paintable;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.graphics.sprite.ImageFactory;
import com.nornetor.charset.CharSet;

public class ProxyImageFont extends BaseTextView implements InstanceHolder {
   private TextLayout delegate;
   private ImageFactory imageFactory;

   protected ProxyImageFont(FontManager owner, ImageFactory factory, TextLayout layout) {
      super(owner, layout.getFont().getName(), 0);
      this.imageFactory = factory;
      this.setCurrentInstance(layout);
      this.addFlags(2048);
      // Runs after setCurrentInstance, so these paint values replace any copied from the wrapped
      // font.
      this.paintSize(0, 16711935);
      this.paintSize(1, -1);
   }

   @Override
   public void setCurrentInstance(TextLayout delegate) {
      float lineHeight = delegate.getLineHeight();
      // Nothing is recopied when the same layout returns with an unchanged line height.
      if(this.delegate != delegate || this.weight != lineHeight) {
         this.delegate = delegate;
         FontFace font = delegate.getFont();
         this.setWeight(lineHeight);
         this.setHeight(font.height);
         FontUtils.copyStyle(this, font);
         if(font instanceof BaseTextView) {
            BaseTextView view = (BaseTextView)font;
            // super.paintSize keeps these values from being pushed back into the wrapped layout.
            super.paintSize(0, view.mapIndex(0));
            super.paintSize(1, view.mapIndex(1));
         }
      }

   }

   @Override
   public final TextLayout getCurrentInstance() {
      return this.delegate;
   }

   @Override
   public void paintSize(int index, int value) {
      if(this.delegate instanceof Paintable) {
         ((Paintable)this.delegate).paintSize(index, value);
      }

      super.paintSize(index, value);
   }

   @Override
   protected boolean canRender(char[] chars) {
      // The wrapped font prepares the characters as well; its result is ignored.
      this.delegate.getFont().canRender(chars);
      return super.canRender(chars);
   }

   @Override
   public final float measureChar(char ch) {
      return this.delegate.measureChar(ch);
   }

   @Override
   public float measureChars(char[] chars, int start, int count) {
      // Measurements come from the wrapped layout, not this font's glyph table.
      return this.delegate.measureText(chars, start, count);
   }

   @Override
   protected void relayout() {
      ImageData current = this.getBaseImage();
      int width = this.getTextWidth();
      int height = this.getTextHeight();
      // An image of the wrong size is dropped; with width 0 no image is made, and flag 65536 is
      // still cleared.
      if(current != null && (current.getWidth() != width || current.getHeight() != height)) {
         this.setImage((ImageData)null);
         current = null;
      }

      if(width != 0) {
         ImageData rendered = this.createCharImages(current, width, height, this.getSource(), this.getGlyphs());
         // createCharImages may return a filtered copy after disposing its input, so the result
         // must replace the stored image.
         if(rendered != current) {
            this.setImage(rendered);
         }
      }

      this.clearFlags(65536);
   }

   protected ImageData createCharImages(ImageData image, int width, int height, CharSet source, GlyphInfo[] glyphs) {
      if(image == null) {
         image = this.imageFactory.createImage(width, height);
      }

      image.setName("ProxyImageFont.createCharImagesFromBitmapData");
      Canvas2 canvas = image.getLoader();
      TextLayout current = this.delegate;
      this.hasAnyFlag(16);
      int count = source.size();
      int color = this.mapIndex(0);
      int background = this.mapIndex(1);
      canvas.setAlphaFlag(color);
      canvas.setAlphaValue(background);

      for(int index = 0; index < count; ++index) {
         // glyphs must hold at least source.size() entries; each character is drawn clipped to its
         // own cell.
         GlyphInfo glyph = glyphs[index];
         int x = (int)glyph.u;
         int y = (int)glyph.v;
         canvas.setClip(x, y, (int)glyph.width, (int)glyph.height);
         current.drawChar(canvas, source.charAt(index), x, y, 9);
      }

      canvas.clearController();
      if(image.hasAnyFlag(32)) {
         if(!this.hasAnyFlag(8192)) {
            image.addFlags(128);
         }
      } else {
         int alpha = ColorUtil.channelValue(color, 0);
         // A channel 0 value other than 255 yields a filtered image from the factory and disposes
         // the drawn one, so the image passed in must not be used afterwards.
         if(alpha != 255) {
            ImageData filtered = this.imageFactory.applyFilter(image, color, alpha);
            image.dispose();
            image = filtered;
         }
      }

      return image;
   }
}
