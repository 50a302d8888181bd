/*
 * Maps each character of a CharSet, by its index, to a GlyphInfo cell of an image, and measures
 * text from those cells. The seven-argument constructor chains through the weight constructor,
 * which sets weight and height, then stores the image and the source set and glyph array that
 * getGlyph reads together. measureChar and measureChars take glyph widths and advances through
 * getGlyph unless fixedAdvance is positive. layoutGlyphs computes cell positions for a character
 * set by packing measured widths into rows of a texture.
 */
package com.nornetor.c.n.text;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.charset.CharSet;
import com.nornetor.packing.BitUtils;

public class BitmapFont extends FontFace {
   ImageData image;
   private CharSet source2;
   private int fixedAdvance;
   private GlyphInfo[] glyphs;

   public BitmapFont(FontManager owner, String name, int flags) {
      super(owner, name, flags);
      // Every constructor chains here, so each BitmapFont starts with flag 16384, which makes
      // createInstance return a ScaledTextLayout until that flag is cleared.
      this.addFlags(16384);
   }

   protected BitmapFont(FontManager manager, String name, int flags, float weight) {
      this(manager, name, flags);
      this.setWeight(weight);
      // An image font's line is one glyph cell, whose height is the font's size.
      this.setHeight(weight);
   }

   public BitmapFont(FontManager manager, String name, int flags, ImageData image, float weight, CharSet source, GlyphInfo[] glyphs) {
      // Flag 32 is added to whatever the caller passes, so fonts from FontManager.createFont,
      // which passes 0, carry it too.
      this(manager, name, flags | 32, weight);
      this.setImage(image);
      this.initSourceGlyphs(source, glyphs);
   }

   @Override
   public TextLayout createInstance(int sizeMode, float size) {
      TextLayout layout;
      if(this.hasAnyFlag(16384)) {
         layout = new ScaledTextLayout(sizeMode, size);
      } else {
         layout = new AlignedTextLayout(sizeMode, size);
      }

      layout.setFont(this);
      return layout;
   }

   protected void setImage(ImageData image) {
      this.image = image;
   }

   public ImageData getImage() {
      return this.image;
   }

   protected final ImageData getBaseImage() {
      return this.image;
   }

   protected void initSourceGlyphs(CharSet source, GlyphInfo[] glyphs) {
      this.source2 = source;
      this.setGlyphs(glyphs);
   }

   protected final CharSet getSource() {
      return this.source2;
   }

   protected final int getCharIndex(char ch) {
      return this.source2.indexOf(ch);
   }

   // places glyphs left to right, doubling the width up to maxWidth before wrapping to a new row
   protected GlyphInfo[] layoutGlyphs(CharSet source, float lineHeight, int[] textSize, int padX, int padY, int maxWidth, int textureHeight, int spacing) {
      int width;
      // maxWidth 0 means grow: width starts at 1 and doubles up to the manager's maximum image
      // size, while a nonzero maxWidth fixes the width so the loop below only wraps rows. Example
      // with maximum 1024, 10-wide glyphs and spacing 2: the first glyph doubles width to 16 and
      // sits at x 0; the second, at x 12, needs 22 and doubles width to 32.
      if(maxWidth == 0) {
         width = 1;
         maxWidth = this.getManager().getMaxImageSize();
      } else {
         width = maxWidth;
      }

      boolean spaced = this.hasAnyFlag(16);
      int len = source.size();
      int space = 0;
      // With flag 16 every cell takes the width of a space; otherwise each character is measured
      // on its own below.
      if(spaced) {
         space = (int)Math.ceil((double)this.measureChar(' '));
      }

      int rowH = (int)Math.ceil((double)lineHeight);
      GlyphInfo[] result = new GlyphInfo[len];

      for(int index = 0; index < len; ++index) {
         if(!spaced) {
            space = (int)Math.ceil((double)this.measureChar(source.charAt(index)));
         }

         while(padX + space > width) {
            if(width == maxWidth) {
               padY += rowH;
               padX = 0;
            } else {
               width <<= 1;
            }
         }

         result[index] = new GlyphInfo(padX, padY, space, rowH, space);
         padX += space + spacing;
      }

      float totalH = (float)(padY + rowH);
      if(textureHeight == 0) {
         textureHeight = BitUtils.nextPowerOfTwo((int)Math.ceil((double)totalH));
      }

      // textSize, when given, needs two slots and receives the final width and the texture height;
      // textureHeight 0 derives that height from the bottom of the last row.
      if(textSize != null) {
         textSize[0] = width;
         textSize[1] = textureHeight;
      }

      return result;
   }

   protected void setGlyphs(GlyphInfo[] glyphs) {
      this.glyphs = glyphs;
   }

   protected final GlyphInfo[] getGlyphs() {
      return this.glyphs;
   }

   public GlyphInfo getGlyph(char ch) {
      int index = this.getCharIndex(ch);
      // A character of the set past the glyphs the image defines has no glyph, like one outside
      // the set (Fling's image fonts define fewer cells than their character sets).
      return index == -1 || index >= this.glyphs.length?null:this.glyphs[index];
   }

   @Override
   public float measureChar(char ch) {
      float result;
      // A positive fixedAdvance overrides the glyph table, so every character measures the same.
      if(this.fixedAdvance > 0) {
         result = (float)this.fixedAdvance;
      } else {
         GlyphInfo glyph = this.getGlyph(ch);
         result = glyph != null?glyph.width:0.0F;
      }

      return result;
   }

   @Override
   public float measureChars(char[] chars, int start, int count) {
      float total;
      if(this.fixedAdvance > 0) {
         total = (float)(this.fixedAdvance * count);
      } else {
         // With count 0, last falls below start, so the loop never runs and the total is 0;
         // characters without a glyph add nothing.
         int last = start + count - 1;
         total = 0.0F;

         for(int index = start; index <= last; ++index) {
            GlyphInfo glyph = this.getGlyph(chars[index]);
            if(glyph != null) {
               // the last character counts its full width instead of its advance
               if(index < last) {
                  total += glyph.advance;
               } else {
                  total += glyph.width;
               }
            }
         }
      }

      return total;
   }
}
