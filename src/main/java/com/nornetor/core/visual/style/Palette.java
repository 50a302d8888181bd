package com.nornetor.core.visual.style;

/**
 * A text style that labels are drawn with. Every TextLayout is one; widgets keep and hand on
 * palettes without looking inside.
 */
public interface Palette {
}
