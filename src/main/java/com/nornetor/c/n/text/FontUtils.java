/*
 * Static helpers that copy style between fonts, add a shadow layer to a proxy font's layout, and
 * build a BitmapFont from cell tables scaled to an image.
 */
package com.nornetor.c.n.text;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.charset.CharSet;
import com.nornetor.charset.CompositeCharSet;

public abstract class FontUtils {
   protected static void copyStyle(FontFace target, FontFace source) {
      // Only the bits in 10224 are replaced. copyFrom must come before applyPending so a copied
      // source set is what gets prepared.
      target.clearFlags(10224);
      target.addFlags(source.getFlags() & 10224);
      target.setText(source.text);
      target.setName2(source.getName());
      target.copyFrom(source);
      target.applyPending();
   }

   public static void addShadow(TextLayout layout, float offsetX, float offsetY, int color) {
      ProxyImageFont proxy = (ProxyImageFont)layout.getFont();
      TextLayout current = proxy.getCurrentInstance();
      // Only the first call wraps; later calls find a SpacedTextLayout and do nothing. The
      // layout's font must be a ProxyImageFont or the cast throws.
      if(!(current instanceof SpacedTextLayout)) {
         SpacedTextLayout spaced = new SpacedTextLayout();
         spaced.setSpacing(0, -offsetX);
         spaced.setSpacing(1, -offsetY);
         spaced.setCharOffsets(new int[]{color, -1});
         spaced.setWrapped(current);
         // Set before the swap, so the value also reaches the old layout when it is Paintable.
         proxy.paintSize(0, 65793);
         proxy.setCurrentInstance(spaced);
      }

   }

   public static final BitmapFont createImageFont(FontManager manager, String name, ImageData image, int sourceWidth, int[] lineStarts, int[] lineEnds, int[][][] cells, int cellHeight, float offset, float padding, float spacing, CharSet charSet, CharSet extraSource, CharSet extraChars) {
      // Example: a 512-wide image of a 1024-wide source gives 0.5, and cellHeight 40 with padding
      // 2 gives size 36 * 0.5 = 18.
      float scale = (float)image.getWidth() / (float)sourceWidth;
      GlyphInfo[] glyphs = GlyphInfo.buildQuadsForLines(charSet, lineStarts, lineEnds, cells, cellHeight, offset, padding, scale, spacing);
      CharSet combined = charSet;
      if(extraSource != null) {
         glyphs = GlyphInfo.appendQuads(glyphs, charSet, extraSource, extraChars);
         combined = new CompositeCharSet(new CharSet[]{charSet, extraChars});
      }

      return manager.createFont(name, 0, image, ((float)cellHeight - 2.0F * padding) * scale, combined, glyphs);
   }
}
