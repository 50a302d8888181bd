/*
 * Abstract font element owned by a FontManager pool, holding a name, weight, height, optional text
 * and the characters to prepare for rendering. Characters arrive either through accept or
 * appendChars, which merge distinct characters into pendingText, or through setSource, which drops
 * pending text. applyPending then hands the pending characters, whitespace stripped, to
 * canRender(char[]), or, when none are pending, the source set to canRender(CharSet); both hooks
 * return true here for subclasses to override. measureChar routes one character through
 * measureChars.
 */
package com.nornetor.c.n.text;

import com.nornetor.c.element.Element;
import com.nornetor.charset.CharSet;
import com.nornetor.c.text.StringUtil;
import com.nornetor.c.text.TextSink;
import com.nornetor.c.aj.format.ValueFormat;

public abstract class FontFace extends Element implements TextSink {
   private String name2;
   protected float weight;
   protected float height;
   protected String text;
   private String pendingText;
   private CharSet source;
   protected char[] charBuffer = new char[1];

   protected FontFace(FontManager owner, String name, int flags) {
      super(owner, 103);
      this.setName2(name);
      this.addFlags(flags);
   }

   public final FontManager getManager() {
      return (FontManager)this.getOwnerPool();
   }

   protected void setName2(String name) {
      this.name2 = name;
   }

   public final String getName() {
      return this.name2;
   }

   protected void setHeight(float height) {
      this.height = height;
   }

   public final float getHeight() {
      return this.height;
   }

   /**
    * Example: width 100 with left 10, middle 80 and right 10 gives 20 * 100 / 100 = 20, the share
    * of width taken by left and right; all three at zero give NaN.
    */
   protected static float computeScaledWidth(float width, float left, float middle, float right) {
      return (left + right) * width / (left + middle + right);
   }

   protected void setWeight(float weight) {
      this.weight = weight;
   }

   public final float getWeight() {
      return this.weight;
   }

   public void setText(String text) {
      this.text = text;
      // Flag 1024 tracks whether text is set.
      if(text != null) {
         this.addFlags(1024);
      } else {
         this.clearFlags(1024);
      }

   }

   public final String getText() {
      return this.text;
   }

   public abstract float measureChars(char[] chars, int start, int count);

   public float measureChar(char ch) {
      // Reuses the single-element charBuffer, so a nested or concurrent measureChar on the same
      // font overwrites it.
      this.charBuffer[0] = ch;
      return this.measureChars(this.charBuffer, 0, 1);
   }

   public abstract TextLayout createInstance(int sizeMode, float size);

   protected boolean canRender(char[] chars) {
      return true;
   }

   protected boolean canRender(CharSet source) {
      return true;
   }

   public void startLoad(ValueFormat fmt) {
      // Passes this font as the TextSink, so what the format writes is collected by accept.
      fmt.writeTo(this);
   }

   @Override
   public void accept(String value) {
      this.pendingText = StringUtil.addDistinctChars(this.pendingText, value);
   }

   public void appendChars(char[] chars, int start, int count) {
      this.pendingText = StringUtil.addDistinctChars(this.pendingText, new String(chars, start, count));
   }

   public void setSource(CharSet source) {
      this.pendingText = null;
      this.source = source;
   }

   public void reset() {
      this.setSource(StringUtil.ASCII_PRINTABLE);
   }

   public void copyFrom(FontFace other) {
      // Only a BitmapFont with a non-null source is copied; any other font leaves this font's
      // source and pending characters unchanged.
      if(other instanceof BitmapFont) {
         CharSet otherSource = ((BitmapFont)other).getSource();
         if(otherSource != null) {
            this.setSource(otherSource);
         }
      }

   }

   public void applyPending() {
      // canRender results are ignored; pending text is consumed once, while the source set stays
      // for later calls.
      if(this.pendingText != null) {
         this.pendingText = StringUtil.stripWhitespace(this.pendingText);
         this.canRender(this.pendingText.toCharArray());
         this.pendingText = null;
      } else if(this.source != null) {
         this.canRender(this.source);
      }

   }

   public final void preload(ValueFormat fmt) {
      this.startLoad(fmt);
   }
}
