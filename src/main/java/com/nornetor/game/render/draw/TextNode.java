package com.nornetor.game.render.draw;

import com.nornetor.c.aj.format.ValueFormat;
import com.nornetor.c.n.text.TextLayout;
import com.nornetor.graphics.sprite.SpriteHost;
import com.nornetor.graphics.sprite.TextSprite;

/**
 * A text sprite that the menus fill with a format, a font and a layout mode.
 */
public class TextNode extends TextSprite {

    public TextNode(SpriteHost host, int width, int height, int anchor) {
        super(host, width, height, anchor);
    }

    protected TextNode(TextNode source) {
        super(source);
    }

    /**
     * A text node with the settings of the given text sprite.
     */
    public TextNode(TextSprite source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new TextNode(this);
    }

    public void setText(ValueFormat format, TextLayout font, int layoutMode) {
        setFormat(format, font, layoutMode);
    }

    /**
     * Sets the literal text and remembers its style (see TextStyles).
     */
    public void setText(int style, String text) {
        textStyle = style;
        setText(text);
    }

    private int textStyle;
}
