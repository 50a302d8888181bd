/*
 * Keeps the colour-named labels of the number fonts. It also builds a bitmap font of the digits
 * '0' to '9' from a strip image split into equal cells, and registers that font with the font
 * manager.
 */
package com.galnerio.fling;

import com.nornetor.charset.RangeCharSet;
import com.nornetor.graphics.sprite.ImageData;
import com.nornetor.c.n.text.BitmapFont;
import com.nornetor.c.n.text.FontManager;
import com.nornetor.c.n.text.GlyphInfo;
import com.nornetor.audio.cue.SpriteNames;

public abstract class FlingBase extends SpriteNames {


    private static final String[] numberLabels = { "NumbersBlue", "NumbersGreen",
            "NumbersOrange", "NumbersPurple", "NumbersGold", };

    public static final int numberLabelCount = numberLabels.length;

    public static String getNumberLabel(int colorIndex) {
        // There is no range check, so colorIndex must be from 0 to numberLabelCount − 1 or the
        // array access throws.
        return numberLabels[colorIndex];
    }



    /** Convert a custom image into glyphs and add a bitmap font record to the font manager. */
    public static final BitmapFont createNumberDisplay(FontManager fm, String fontName,
            ImageData source, int charCount, int width, int height, int[][] gaps, int glyphWidth,
            float visibleAdvance) {

        // Each of the charCount glyphs gets an equal share of the image width. For example, a
        // 200-pixel image with charCount 10 gives 20-pixel cells. The font's advance is then
        // (glyphWidth − 4) cells.
        float cellWidth = (float) source.getWidth()/charCount;
        RangeCharSet chars = new RangeCharSet('0','9');

        return fm.createFont(fontName, 0, source, (glyphWidth - 4) * cellWidth, chars,
                GlyphInfo.buildQuadsForRun(chars, 0, width, height, gaps, new int[] {
                        0, glyphWidth }, 2, 2, cellWidth, visibleAdvance));
    }

}
